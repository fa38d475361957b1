// Stand-in for androidx.webkit's WebViewAssetLoader.PathMatcher: a domain and path prefix with
// their handler.
package webassets;

public final class PathHandler {
    public final String authority;
    public final String path;
    public final boolean httpEnabled;
    public final AssetHandler handler;

    public PathHandler(String authority, String path, boolean httpEnabled, AssetHandler handler) {
        this.authority = authority;
        this.path = path;
        this.httpEnabled = httpEnabled;
        this.handler = handler;
    }
}
