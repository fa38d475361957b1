// Stand-in for the Play Install Referrer library's client implementation under R8's name; hands
// on to the served library's InstallReferrerClient.
package f2;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;

public final class c_2 extends a_2 {
    /** Connection state: 0 disconnected, 1 connecting, 2 connected, 3 closed. */
    public int a;
    public final Context b;
    public Object c;
    public ServiceConnection d;
    private final InstallReferrerClient client;

    public c_2(Context context) {
        this.b = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.client = InstallReferrerClient.newBuilder(b).build();
    }

    @Override
    public void b(d_2 listener) {
        a = 1;
        client.startConnection(listener);
        a = client.isReady() ? 2 : a;
    }

    @Override
    public b_2 a() throws RemoteException {
        return new b_2(client.getInstallReferrer());
    }
}
