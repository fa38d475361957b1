/*
 * Fetches a URL over HttpURLConnection with 10-second connect and read timeouts and decodes the
 * body into a Bitmap, turning every failure into a logged warning and a null result.
 */
package io.selvedex.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import io.selvedex.sdk.component.AbxLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image.
 */
public final class HttpConnectionUtils {
    /** The image at the URL, or null when there is none or it can't be read. */
    public static Bitmap getBitmapFromURL(String url, int retry) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // The stream closes before the finally block disconnects; decodeStream itself returns
            // null for data that is not an image.
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            AbxLog.w("image download failed: " + url + " " + e, true);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
