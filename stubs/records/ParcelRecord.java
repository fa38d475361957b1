// Stand-in for a Google Play services safe-parcelable whose fields are not read here: keeps the
// object's bytes as they came and writes them back unchanged.
package records;

import android.os.Parcel;
import android.os.Parcelable;

import reader.ParcelReader;

import java.util.function.Function;
import java.util.function.IntFunction;

public class ParcelRecord implements Parcelable {
    private final Parcel data = Parcel.obtain();

    public ParcelRecord(Parcel parcel) {
        int start = parcel.dataPosition();
        int end = ParcelReader.readHeader(parcel);
        data.appendFrom(parcel, start, end - start);
        parcel.setDataPosition(end);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.appendFrom(data, 0, data.dataSize());
    }

    public static <T> Parcelable.Creator<T> creator(Function<Parcel, T> read, IntFunction<T[]> array) {
        return new Parcelable.Creator<T>() {
            @Override
            public T createFromParcel(Parcel parcel) {
                return read.apply(parcel);
            }

            @Override
            public T[] newArray(int size) {
                return array.apply(size);
            }
        };
    }
}
