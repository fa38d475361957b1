// Stand-in for Google Mobile Ads' FullScreenContentCallback.
package fullscreen;

public abstract class ContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(Object error) {
    }
}
