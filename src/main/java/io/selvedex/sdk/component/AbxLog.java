package io.selvedex.sdk.component;

import android.util.Log;

/**
 * The SDK's log. The flag says whether the line is meant for the app's developer as well; every
 * line goes to the Android log under the tag "Selvedex".
 */
public final class AbxLog {
    public static final String TAG = "Selvedex";

    public static void d(String message, boolean visible) {
        // valueOf turns a null message into "null" rather than throwing.
        Log.d(TAG, String.valueOf(message));
    }

    public static void i(String message, boolean visible) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void w(String message, boolean visible) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void w(Throwable error, boolean visible) {
        // With only a Throwable, the line carries the stack trace and no message.
        Log.w(TAG, error);
    }

    public static void w(String message, Throwable error, boolean visible) {
        Log.w(TAG, String.valueOf(message), error);
    }

    public static void e(String message, boolean visible) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void e(Throwable error, boolean visible) {
        // The error's text becomes the message so the line is not blank, and the stack trace
        // follows.
        Log.e(TAG, String.valueOf(error), error);
    }

    public static void e(String message, Throwable error, boolean visible) {
        Log.e(TAG, String.valueOf(message), error);
    }
}
