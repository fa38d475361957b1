// Stand-in for Kotlin's ContinuationInterceptor key.
package com.google.android.gms.internal.ads;

public final class ContextKeys {
    public static final Object INTERCEPTOR = new Object();
}
