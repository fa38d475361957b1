// Stand-in for Google Mobile Ads' AdRequest.Builder.
package contract;

public final class AdConfig {
    public AdConfig(int variant) {
    }
}
