// Stand-in for the TV attribution beacon library: starting it does nothing.
package beacon;

import android.content.Context;

public final class TvAttributionBeacon {
    private static TvAttributionBeacon instance;

    public static synchronized TvAttributionBeacon getInstance(Context context) {
        if (instance == null) {
            instance = new TvAttributionBeacon();
        }
        return instance;
    }

    public void start(String id) {
    }
}
