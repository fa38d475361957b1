package io.selvedex.sdk.domain.model;

/**
 * A server's answer: the HTTP status and the body.
 */
public final class Response {
    public final int code;
    public final String body;

    public Response(int code, String body) {
        this.code = code;
        this.body = body;
    }

    @Override
    public String toString() {
        // Gives e.g. "200 {}", and a null body prints as "null".
        return code + " " + body;
    }
}
