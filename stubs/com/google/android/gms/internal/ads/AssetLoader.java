// Stand-in for androidx.webkit's WebViewAssetLoader built from path handlers; hands on to its
// Builder, which serves one domain.
package com.google.android.gms.internal.ads;

import androidx.webkit.WebViewAssetLoader;

import java.util.List;

import webassets.PathHandler;

public final class AssetLoader extends j8 {
    public AssetLoader(List handlers) {
        super(build(handlers));
    }

    private static WebViewAssetLoader build(List handlers) {
        WebViewAssetLoader.Builder builder = new WebViewAssetLoader.Builder();
        for (Object entry : handlers) {
            PathHandler handler = (PathHandler) entry;
            builder.setDomain(handler.authority).setHttpAllowed(handler.httpEnabled).addPathHandler(handler.path, handler.handler);
        }
        return builder.build();
    }
}
