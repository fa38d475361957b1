package io.selvedex.sdk.network;

import io.selvedex.sdk.component.AbxLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * One ping to the set-top box: the target is 17 digits, a 12-digit IPv4 address (three digits a
 * part) and a 5-digit port. The message goes as one line, and the box answers with a status code
 * line; responseCode stays -1 when nothing comes back.
 */
public class PingRequest {
    public final String ipPort;
    public final String message;
    public int responseCode = -1;

    public PingRequest(String ipPort, String message) {
        this.ipPort = ipPort;
        this.message = message;
    }

    public void send() {
        // A wrong length or a null leaves responseCode at -1 and sends nothing.
        if (ipPort == null || ipPort.length() != 17 || message == null) {
            return;
        }
        String host = Integer.parseInt(ipPort.substring(0, 3)) + "." + Integer.parseInt(ipPort.substring(3, 6)) + "."
                + Integer.parseInt(ipPort.substring(6, 9)) + "." + Integer.parseInt(ipPort.substring(9, 12));
        // The parsing runs outside the try, so a non-digit throws NumberFormatException to the
        // caller.
        int port = Integer.parseInt(ipPort.substring(12));
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), 3000);
            // 3 seconds for connecting and 3 for waiting on the reply line.
            socket.setSoTimeout(3000);
            OutputStream out = socket.getOutputStream();
            out.write((message + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
            // A reply that is not a number throws inside the try, and responseCode stays -1.
            responseCode = line == null ? -1 : Integer.parseInt(line.trim());
        } catch (Exception e) {
            AbxLog.d("SKB:: ping failed: " + e, true);
        }
    }
}
