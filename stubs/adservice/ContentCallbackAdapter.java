// Stand-in for Google Mobile Ads' adapter that carries a FullScreenContentCallback to the ad.
package adservice;

import fullscreen.ContentCallback;

public final class ContentCallbackAdapter {
    public final ContentCallback callback;

    public ContentCallbackAdapter(ContentCallback callback) {
        this.callback = callback;
    }
}
