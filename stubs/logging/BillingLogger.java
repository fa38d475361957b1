// Stand-in for Play Billing's event log.
package logging;

import android.util.Log;

public final class BillingLogger {
    public void log(Object event) {
        Log.d("BillingClient", String.valueOf(event));
    }
}
