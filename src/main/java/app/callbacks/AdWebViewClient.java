package app.callbacks;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.webkit.WebViewAssetLoader;
import androidx.webkit.WebViewClientCompat;

import runtime.Checks;

/**
 * Passes every resource request, of both the Uri and the String form, to the asset loader; a null
 * response lets the WebView load the resource normally.
 */
public final class AdWebViewClient extends WebViewClientCompat {
   public final WebViewAssetLoader assetLoader;

   public AdWebViewClient(WebViewAssetLoader assetLoader) {
      this.assetLoader = assetLoader;
   }

   @Override
   public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
      // Both overloads reject a null view or request/url before calling the asset loader.
      Checks.checkParameter("view", view);
      Checks.checkParameter("request", request);
      return this.assetLoader.shouldInterceptRequest(request.getUrl());
   }

   @Override
   public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
      Checks.checkParameter("view", view);
      Checks.checkParameter("url", url);
      return this.assetLoader.shouldInterceptRequest(Uri.parse(url));
   }
}
