// Stand-in for the Play Install Referrer library's ReferrerDetails under R8's name: the details
// as the bundle the service sends.
package f2;

import android.os.Bundle;

import com.android.installreferrer.api.ReferrerDetails;

public final class b_2 {
    public final Bundle a = new Bundle();

    public b_2(ReferrerDetails details) {
        a.putString("install_referrer", details.getInstallReferrer());
        a.putLong("referrer_click_timestamp_seconds", details.getReferrerClickTimestampSeconds());
        a.putLong("install_begin_timestamp_seconds", details.getInstallBeginTimestampSeconds());
    }
}
