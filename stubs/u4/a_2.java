// Stand-in for the Play Install Referrer library's log under R8's name.
package u4;

import android.util.Log;

public final class a_2 {
    public static void s(String message) {
        Log.v("InstallReferrerClient", message);
    }
}
