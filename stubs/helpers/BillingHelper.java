// Stand-in for Play Billing's ProductDetailsParams.Builder.
package helpers;

import androidx.activity.ParamsSeed;

public final class BillingHelper {
    public Object productDetails;
    public Object offerToken;

    public BillingHelper(ParamsSeed seed) {
    }
}
