// Stand-in for a Play Games session record, as ParcelCreator type 2 reads it.
package session;

import android.os.Bundle;

public final class SessionData {
    public final long first;
    public final long second;
    public final boolean flag;
    public final String firstString;
    public final String secondString;
    public final String thirdString;
    public final Bundle extras;
    public final String lastString;

    public SessionData(long first, long second, boolean flag, String firstString, String secondString, String thirdString, Bundle extras, String lastString) {
        this.first = first;
        this.second = second;
        this.flag = flag;
        this.firstString = firstString;
        this.secondString = secondString;
        this.thirdString = thirdString;
        this.extras = extras;
        this.lastString = lastString;
    }
}
