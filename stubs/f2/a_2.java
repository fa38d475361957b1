// Stand-in for the Play Install Referrer library's client under R8's name.
package f2;

import android.os.RemoteException;

public abstract class a_2 {
    /** startConnection */
    public abstract void b(d_2 listener);

    /** getInstallReferrer */
    public abstract b_2 a() throws RemoteException;
}
