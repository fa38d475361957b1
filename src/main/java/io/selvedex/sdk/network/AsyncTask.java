/*
 * Sends one HTTP request with HttpURLConnection and turns the answer into a Result. send does the
 * raw exchange. execute(request) wraps it, returning Success for 2xx and Error for other codes or
 * any exception. execute(request, sync) passes that result to the callback with the extra object,
 * either inline or on a new thread, and both start methods forward to it. Both fields are final,
 * so one instance can serve several calls.
 */
package io.selvedex.sdk.network;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.domain.model.Error;
import io.selvedex.sdk.domain.model.Response;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.domain.model.Success;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends one request: execute(request) waits for the answer, execute(request, sync) and start hand
 * it to the callback, on a new thread unless sync.
 */
public class AsyncTask<T> {
    public interface ResponseCallback {
        void onSuccess(String body, int responseCode, Object extra);

        void onFailure(int responseCode, Object extra);
    }

    public final ResponseCallback callback;
    public final Object extra;

    public AsyncTask() {
        this(null, null);
    }

    public AsyncTask(ResponseCallback callback, Object extra) {
        this.callback = callback;
        this.extra = extra;
    }

    /** Success with the response for a 2xx answer, an Error otherwise. */
    public Result<Response> execute(EventDispatcher request) {
        try {
            Response response = send(request);
            // Integer division picks out 2xx: 204/100 is 2 and passes, while 304/100 is 3 and
            // becomes an Error.
            if (response.code / 100 == 2) {
                return Success.of(response);
            }
            return Error.of("HTTP " + response.code + ": " + response.body);
        } catch (Exception e) {
            return Error.of(e);
        }
    }

    public void execute(EventDispatcher request, boolean sync) {
        Runnable call = () -> {
            Result<Response> result = execute(request);
            // With no callback the request still runs and its result is dropped.
            if (callback == null) {
                return;
            }
            if (result.isSucceeded()) {
                Response response = ((Success<Response>) result).value;
                callback.onSuccess(response.body, response.code, extra);
            } else {
                // A failure always reports -1, even when the server answered, for example, 404.
                callback.onFailure(-1, extra);
            }
        };
        if (sync) {
            call.run();
        } else {
            // Each asynchronous call creates its own thread, and the callback runs on that thread.
            new Thread(call, "selvedex-http").start();
        }
    }

    public void start(EventDispatcher request) {
        execute(request, false);
    }

    public void start(EventDispatcher request, boolean sync) {
        execute(request, sync);
    }

    public static Response send(EventDispatcher request) throws Exception {
        AbxLog.d(request.method + " " + request.url, true);
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            // Connecting and each read may take at most 10 seconds. Going over throws, and execute
            // turns that into an Error.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod(request.method);
            // The default Content-Type is set before the request's headers, so a "Content-Type"
            // entry in headers replaces it.
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (request.body != null) {
                // Output is enabled only when there is a body, so a GET made by createRequest
                // sends none.
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // For codes of 400 and up, the body comes from getErrorStream, because getInputStream
            // throws for them. getErrorStream may return null, which gives an empty body below.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[4096];
                    // read returns -1 at end of stream, which ends the loop.
                    for (int n; (n = stream.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                }
            }
            // The body is decoded as UTF-8 whatever charset the server declares.
            return new Response(code, body.toString("UTF-8"));
        } finally {
            // Disconnecting in finally frees the connection on errors as well.
            connection.disconnect();
        }
    }
}
