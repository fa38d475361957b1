package messaging;

import io.selvedex.sdk.core.Optional;
import io.selvedex.sdk.core.SdkContext;

/**
 * internal.Messages under the name the active state uses.
 */
public final class Messages {
    public static Optional select(SdkContext context, SdkContext owner, int site) {
        // Arguments pass to internal.Messages.get unchanged.
        return internal.Messages.get(context, owner, site);
    }
}
