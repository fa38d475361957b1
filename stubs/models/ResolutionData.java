// Stand-in for a Play Games safe-parcelable resolution.
package models;

import android.os.Parcel;
import android.os.Parcelable;

import records.ParcelRecord;

/**
 * Keeps the raw bytes; the real class parses its fields.
 */
public final class ResolutionData extends ParcelRecord {
    public static final Parcelable.Creator<ResolutionData> CREATOR = creator(ResolutionData::new, ResolutionData[]::new);

    public ResolutionData(Parcel parcel) {
        super(parcel);
    }
}
