// Stand-in for Google Play services' status code names; hands on to CommonStatusCodes.
package status;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class StatusCodes {
    public static String describe(int code) {
        return CommonStatusCodes.getStatusCodeString(code);
    }
}
