// Stand-in for Play Games' connection request builder: extras and a binder.
package com.google.android.gms.internal.ads;

import android.os.Bundle;

public final class j_2 {
    public final Bundle extras = new Bundle();
    public Object g;

    public Bundle a() {
        return extras;
    }
}
