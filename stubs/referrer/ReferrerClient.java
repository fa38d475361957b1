// Stand-in for the Play Install Referrer library's client builder under the name the SDK uses;
// hands on to the served library.
package referrer;

import android.content.Context;

import com.android.installreferrer.api.InstallReferrerClient;

public final class ReferrerClient {
    public final InstallReferrerClient.Builder builder;

    public ReferrerClient(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        this.builder = InstallReferrerClient.newBuilder(context);
    }
}
