// Stand-in for androidx.webkit's WebViewAssetLoader under R8's name; hands on to it.
package com.google.android.gms.internal.ads;

import android.net.Uri;
import android.webkit.WebResourceResponse;

import androidx.webkit.WebViewAssetLoader;

public class j8 {
    public final WebViewAssetLoader loader;

    public j8(WebViewAssetLoader loader) {
        this.loader = loader;
    }

    public final WebResourceResponse a(Uri url) {
        return loader.shouldInterceptRequest(url);
    }
}
