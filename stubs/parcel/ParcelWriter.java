// Stand-in for Google Play services' safe-parcel writer, under the names DriveFileParcel calls.
package parcel;

import android.os.Parcel;

public final class ParcelWriter extends writer.ParcelWriter {
    public static int beginObject(Parcel parcel, int id) {
        return beginHeader(parcel, id);
    }

    public static void finishObject(Parcel parcel, int start) {
        finishHeader(parcel, start);
    }
}
