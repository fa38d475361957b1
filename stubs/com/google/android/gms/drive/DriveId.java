// Stand-in for Drive's DriveId.
package com.google.android.gms.drive;

import android.os.Parcel;
import android.os.Parcelable;

import records.ParcelRecord;

public final class DriveId extends ParcelRecord {
    public static final Parcelable.Creator<DriveId> CREATOR = creator(DriveId::new, DriveId[]::new);

    public DriveId(Parcel parcel) {
        super(parcel);
    }
}
