// Stand-in for Google Play services' pending intent with its flag, as ParcelCreator type 7 reads it.
package pending;

import android.app.PendingIntent;

public final class PendingIntentEntry extends PendingIntentParcel {
    public final PendingIntent pendingIntent;
    public final boolean flag;

    public PendingIntentEntry(PendingIntent pendingIntent, boolean flag) {
        this.pendingIntent = pendingIntent;
        this.flag = flag;
    }
}
