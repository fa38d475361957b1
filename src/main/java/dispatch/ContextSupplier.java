/*
 * Defers a component lookup until get is called. The stored context is passed as both context and
 * owner, and the value held by the Optional is returned. A site with no mapping throws
 * IllegalArgumentException.
 */
package dispatch;

import io.selvedex.sdk.core.SdkContext;
import io.selvedex.sdk.domain.function.ThrowingSupplier;

/**
 * Supplies the SDK context's component for the given call site.
 */
public final class ContextSupplier implements ThrowingSupplier<Object, Exception> {
    public final SdkContext context;
    public final int site;

    public ContextSupplier(SdkContext context, int site) {
        this.context = context;
        this.site = site;
    }

    @Override
    public Object get() throws Exception {
        return internal.Messages.get(context, context, site).value;
    }
}
