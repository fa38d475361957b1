// Stand-in for Play Games' games service proxy.
package gamesclient;

import android.os.IBinder;

import com.google.android.gms.internal.ads.q9;

public final class GamesServiceProxy extends q9 {
    public GamesServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.games.internal.IGamesService", 1);
    }
}
