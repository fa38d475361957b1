/*
 * Parcelable wrapper around one possibly null Intent, written as field 1; SignInResult carries it
 * as previousStepResolutionResult, and ParcelCreator type 1 decodes it with this CREATOR.
 */
package games.signin;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import creators.IndexedCreator;
import describe.FieldDescriber;
import parcelable.BaseParcelable;
import writer.ParcelWriter;

public final class ResultData extends BaseParcelable {
    public static final Parcelable.Creator<ResultData> CREATOR = new IndexedCreator(29, 0);
    public final Intent resultData;

    public final String toString() {
        FieldDescriber describer = new FieldDescriber(this);
        describer.add("resultData", this.resultData);
        return describer.toString();
    }

    public final void writeToParcel(Parcel parcel, int flags) {
        int header = ParcelWriter.beginHeader(parcel, 20293);
        // flags are forwarded so the Intent is written under the same parcel flags as its
        // container.
        ParcelWriter.writeParcelable(parcel, 1, this.resultData, flags);
        ParcelWriter.finishHeader(parcel, header);
    }

    public ResultData(Intent intent) {
        this.resultData = intent;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ResultData)) {
            return false;
        }
        return ParcelWriter.areEqual(this.resultData, ((ResultData) obj).resultData);
    }

    /**
     * Uses the Intent's own hashCode, or 0 when it is null, so two ResultData holding null hash
     * alike.
     */
    public final int hashCode() {
        Intent intent = this.resultData;
        if (intent != null) {
            return intent.hashCode();
        }
        return 0;
    }
}
