package io.selvedex.sdk.network;

import io.selvedex.sdk.eventqueue.IRequestModel;

import java.util.HashMap;
import java.util.Map;

/**
 * An HTTP request: method, URL, headers and JSON body. The base request made by the SDK context
 * carries no URL and builds the real ones.
 */
public class EventDispatcher {
    public final String method;
    public final String url;
    public final Map<String, String> headers;
    public final String body;

    public EventDispatcher(String method, String url, Map<String, String> headers, String body) {
        this.method = method;
        this.url = url;
        this.headers = headers;
        this.body = body;
    }

    public EventDispatcher withHeaders(Map<String, String> extra) {
        // Works on a copy, so this request is unchanged. On a clash the extra header wins.
        Map<String, String> all = new HashMap<>(headers);
        all.putAll(extra);
        return new EventDispatcher(method, url, all, body);
    }

    /** A POST of the model's JSON to the model's URL. */
    public EventDispatcher toRequest(IRequestModel model) {
        // This request's headers are kept, and its URL is replaced by the model's.
        return new EventDispatcher("POST", model.getUrlString(), headers, model.getJson().toString());
    }

    /** A GET of the URL. */
    public EventDispatcher createRequest(String url) {
        // The null body means the request is sent without output.
        return new EventDispatcher("GET", url, headers, null);
    }
}
