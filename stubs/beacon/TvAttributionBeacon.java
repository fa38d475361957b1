// Stand-in for the TV attribution beacon library: it keeps the id it was started with.
package beacon;

import android.content.Context;

public final class TvAttributionBeacon {
    private static TvAttributionBeacon instance;
    public String startedWith;

    public static synchronized TvAttributionBeacon getInstance(Context context) {
        if (instance == null) {
            instance = new TvAttributionBeacon();
        }
        return instance;
    }

    public void start(String id) {
        startedWith = id;
    }
}
