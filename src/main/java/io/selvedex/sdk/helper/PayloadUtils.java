package io.selvedex.sdk.helper;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes a ping payload for the wire.
 */
public final class PayloadUtils {
    public static String encode(String payload) {
        // NO_WRAP keeps the result on one line, with no line break every 76 characters. payload
        // must not be null.
        return Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
