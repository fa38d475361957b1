// Stand-in for Play Games' one-string request.
package com.google.android.gms.internal.ads;

public final class iq {
    public final String a;

    public iq(String id) {
        this.a = id;
    }
}
