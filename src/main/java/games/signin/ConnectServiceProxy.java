/*
 * Hands the given binder to q9 together with a fixed interface descriptor string and the value 4.
 */
package games.signin;

import android.os.IBinder;

import com.google.android.gms.internal.ads.q9;

public final class ConnectServiceProxy extends q9 {
    public ConnectServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.games.internal.connect.IGamesConnectService", 4);
    }
}
