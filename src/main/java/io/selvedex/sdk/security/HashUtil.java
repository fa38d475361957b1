/*
 * Hashes the text's UTF-8 bytes with SHA-256 and writes each of the 32 digest bytes as two
 * lowercase hex digits, giving 64 characters.
 */
package io.selvedex.sdk.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 of a text, in lowercase hex.
 */
public final class HashUtil {
    public static String hash(String text) {
        try {
            // String.valueOf turns null into "null", so a null text is hashed as those four
            // letters rather than throwing.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps a negative byte such as -1 as "ff" rather than a
                // sign-extended "ffffffff".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must support SHA-256, so this is not expected in practice.
            throw new IllegalStateException(e);
        }
    }
}
