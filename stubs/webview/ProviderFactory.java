// Stand-in for androidx.webkit's WebViewProviderFactory, with the one member its implementer has.
package webview;

import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;

public interface ProviderFactory {
    WebkitToCompatConverterBoundaryInterface getWebkitToCompatConverter();
}
