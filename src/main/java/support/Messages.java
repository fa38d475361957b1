package support;

import io.selvedex.sdk.core.Optional;
import io.selvedex.sdk.core.SdkContext;
import io.selvedex.sdk.core.UserPropertyManager;

/**
 * internal.Messages under the name the request builders use.
 */
public final class Messages {
    /** Call sites 10 to 12: the user property manager. */
    public static Optional<UserPropertyManager> of(SdkContext context, SdkContext owner, int site) {
        // Same lookup as the other two Messages classes, and only the return type differs.
        return internal.Messages.get(context, owner, site);
    }
}
