// Stand-in for Google Mobile Ads' initialization listener.
package mobileads;

public final class InitializationListener {
    public final MobileAdsManager manager;

    public InitializationListener(MobileAdsManager manager) {
        this.manager = manager;
    }
}
