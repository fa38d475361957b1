package app.callbacks;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.webkit.WebViewClientCompat;

import com.google.android.gms.internal.ads.j8;

import runtime.Checks;

/**
 * Passes every resource request, of both the Uri and the String form, to the interceptor; a null
 * response lets the WebView load the resource normally.
 */
public final class AdWebViewClient extends WebViewClientCompat {
   public final j8 adInterceptor;

   public AdWebViewClient(j8 adInterceptor) {
      this.adInterceptor = adInterceptor;
   }

   @Override
   public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
      // Both overloads reject a null view or request/url before calling the interceptor.
      Checks.checkParameter("view", view);
      Checks.checkParameter("request", request);
      return this.adInterceptor.a(request.getUrl());
   }

   @Override
   public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
      Checks.checkParameter("view", view);
      Checks.checkParameter("url", url);
      return this.adInterceptor.a(Uri.parse(url));
   }
}
