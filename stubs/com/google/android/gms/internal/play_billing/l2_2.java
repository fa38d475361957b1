// Stand-in for Play Billing's shaded list iterator type.
package com.google.android.gms.internal.play_billing;

public abstract class l2_2 {
}
