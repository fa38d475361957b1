// Stand-in for the Play Install Referrer library's state listener under R8's name; it is the
// served library's InstallReferrerStateListener.
package f2;

import com.android.installreferrer.api.InstallReferrerStateListener;

public interface d_2 extends InstallReferrerStateListener {
}
