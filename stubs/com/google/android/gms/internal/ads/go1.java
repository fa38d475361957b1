// Stand-in for Play Games' leaderboard-intent request.
package com.google.android.gms.internal.ads;

public final class go1 {
    public final String a;
    public final int b;
    public final int c;

    public go1(String leaderboardId, int timeSpan, int collection) {
        this.a = leaderboardId;
        this.b = timeSpan;
        this.c = collection;
    }
}
