// Stand-in for Google Mobile Ads' AdRequest.
package adrequest;

import contract.AdConfig;

public final class AdRequestWrapper {
    public final AdConfig config;

    public AdRequestWrapper(AdConfig config) {
        this.config = config;
    }
}
