// Stand-in for Google Mobile Ads' InterstitialAdLoadCallback.
package com.google.android.gms.internal.ads;

import adload.LoadError;

public abstract class l11 {
    public abstract void p(LoadError error);

    public abstract void q(Object ad);
}
