/*
 * Parcelable pair of a Bundle and an IBinder: writeToParcel emits the bundle as field 1 and the
 * binder as field 2 inside one header, and CREATOR (ParcelCreator type 0) reads them back by those
 * ids.
 */
package games.signin;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.ads.j_2;

import platform.BinderParcelable;
import writer.ParcelWriter;

public final class BundleWithBinder extends BinderParcelable {
    public static final Parcelable.Creator<BundleWithBinder> CREATOR = new ParcelCreator(0);
    public final IBinder binder;
    public final Bundle extras;

    public final void writeToParcel(Parcel parcel, int flags) {
        int header = ParcelWriter.beginHeader(parcel, 20293);
        ParcelWriter.writeBundle(parcel, 1, this.extras);
        ParcelWriter.writeBinder(parcel, 2, this.binder);
        ParcelWriter.finishHeader(parcel, header);
    }

    public BundleWithBinder(Bundle bundle, IBinder binder) {
        this.extras = bundle;
        this.binder = binder;
    }

    /**
     * Takes the bundle from source.a() and the binder from source.g; the cast throws
     * ClassCastException when g is not an IBinder.
     */
    public BundleWithBinder(j_2 source) {
        this.extras = source.a();
        this.binder = (IBinder) source.g;
    }
}
