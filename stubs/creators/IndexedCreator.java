// Stand-in for Google Play services' merged creator: reads the safe-parcelable chosen by its type.
package creators;

import android.content.Intent;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import app.drive.DriveFileParcel;
import com.google.android.gms.drive.DriveId;
import games.signin.GameRunToken;
import games.signin.ResultData;
import reader.ParcelReader;

public class IndexedCreator implements Parcelable.Creator {
    public final int type;

    public IndexedCreator(int type, int variant) {
        this.type = type;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readHeader(parcel);
        Object[] fields = new Object[9];
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            int id = ParcelReader.getFieldId(header);
            if (type == 28 && id == 1) {
                fields[1] = ParcelReader.readString(parcel, header);
            } else if (type == 29 && id == 1) {
                fields[1] = ParcelReader.readParcelable(parcel, header, Intent.CREATOR);
            } else if (type == 17 && (id == 3 || id == 4)) {
                fields[id] = ParcelReader.readInt(parcel, header);
            } else if (type == 17 && id == 2) {
                fields[2] = ParcelReader.readParcelable(parcel, header, ParcelFileDescriptor.CREATOR);
            } else if (type == 17 && id == 5) {
                fields[5] = ParcelReader.readParcelable(parcel, header, DriveId.CREATOR);
            } else if (type == 17 && id == 7) {
                fields[7] = ParcelReader.readBoolean(parcel, header);
            } else if (type == 17 && id == 8) {
                fields[8] = ParcelReader.readString(parcel, header);
            } else {
                ParcelReader.skipField(parcel, header);
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        switch (type) {
            case 28:
                return new GameRunToken((String) fields[1]);
            case 29:
                return new ResultData((Intent) fields[1]);
            default:
                return new DriveFileParcel((ParcelFileDescriptor) fields[2], fields[3] == null ? 0 : (Integer) fields[3],
                        fields[4] == null ? 0 : (Integer) fields[4], (DriveId) fields[5], fields[7] != null && (Boolean) fields[7], (String) fields[8]);
        }
    }

    @Override
    public Object[] newArray(int size) {
        switch (type) {
            case 28:
                return new GameRunToken[size];
            case 29:
                return new ResultData[size];
            default:
                return new DriveFileParcel[size];
        }
    }
}
