// Stand-in for Google Mobile Ads' LoadAdError.
package adload;

public final class LoadError {
    public final String message;

    public LoadError(String message) {
        this.message = message;
    }
}
