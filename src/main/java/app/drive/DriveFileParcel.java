/*
 * Immutable parcelable record for an open Drive file: a file descriptor, two int codes, the Drive
 * id, a trashed flag and a resource id. writeToParcel writes them as numbered fields inside one
 * object header, and the CREATOR field provides the reading side for the same layout.
 */
package app.drive;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.drive.DriveId;

import parcel.ParcelWriter;

import creators.DriveFileParcelCreator;

public final class DriveFileParcel extends parcelable.ParcelableBase {
    public static final Parcelable.Creator<DriveFileParcel> CREATOR;

    static {
        CREATOR = new DriveFileParcelCreator(17, 0);
    }

    public final ParcelFileDescriptor fileDescriptor;
    public final int contentVersion;
    public final int contentType;
    public final DriveId driveId;
    public final boolean trashed;
    public final String resourceId;

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Field ids 2 to 5, 7 and 8 are the wire keys the reader must match; ids 1 and 6 are not
        // written. finishObject closes the header that beginObject opened.
        int header = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeParcelable(parcel, 2, fileDescriptor, flags);
        ParcelWriter.writeInt(parcel, 3, contentVersion);
        ParcelWriter.writeInt(parcel, 4, contentType);
        ParcelWriter.writeParcelable(parcel, 5, driveId, flags);
        ParcelWriter.writeBoolean(parcel, 7, trashed);
        ParcelWriter.writeString(parcel, 8, resourceId);
        ParcelWriter.finishObject(parcel, header);
    }

    public DriveFileParcel(ParcelFileDescriptor fileDescriptor, int contentVersion, int contentType, DriveId driveId, boolean trashed, String str) {
        this.fileDescriptor = fileDescriptor;
        this.contentVersion = contentVersion;
        this.contentType = contentType;
        this.driveId = driveId;
        this.trashed = trashed;
        this.resourceId = str;
    }
}
