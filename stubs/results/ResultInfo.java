// Stand-in for a Play Games safe-parcelable result.
package results;

import android.os.Parcel;
import android.os.Parcelable;

import records.ParcelRecord;

/**
 * Keeps the raw bytes; the real class parses its fields.
 */
public final class ResultInfo extends ParcelRecord {
    public static final Parcelable.Creator<ResultInfo> CREATOR = creator(ResultInfo::new, ResultInfo[]::new);

    public ResultInfo(Parcel parcel) {
        super(parcel);
    }
}
