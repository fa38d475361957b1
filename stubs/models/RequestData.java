// Stand-in for a Play Games safe-parcelable request.
package models;

import android.os.Parcel;
import android.os.Parcelable;

import records.ParcelRecord;

/**
 * Keeps the raw bytes; the real class parses its fields.
 */
public final class RequestData extends ParcelRecord {
    public static final Parcelable.Creator<RequestData> CREATOR = creator(RequestData::new, RequestData[]::new);

    public RequestData(Parcel parcel) {
        super(parcel);
    }
}
