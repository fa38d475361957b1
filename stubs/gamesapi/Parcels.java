// Stand-in for Play Games' parcel helper: reads a parcelable written with its presence flag.
package gamesapi;

import android.os.Parcel;
import android.os.Parcelable;

public final class Parcels {
    public static Object readTyped(Parcel parcel, Parcelable.Creator creator) {
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }
}
