/*
 * Parcelable pair of an int signInType and a possibly null ResultData, with value equality,
 * hashing and toString; ParcelCreator type 1 is its CREATOR.
 */
package games.signin;

import android.os.Parcel;
import android.os.Parcelable;

import describe.FieldDescriber;
import parcelable.BaseParcelable;
import writer.ParcelWriter;

import java.util.Arrays;

public final class SignInResult extends BaseParcelable {
    public static final Parcelable.Creator<SignInResult> CREATOR = new ParcelCreator(1);
    public final ResultData previousStepResolutionResult;
    public final int signInType;

    public final int hashCode() {
        // Boxes signInType so Arrays.hashCode can mix it; e.g. signInType 2 with no ResultData
        // hashes to 31 * (31 * 1 + 2) + 0 = 1023.
        return Arrays.hashCode(new Object[]{Integer.valueOf(this.signInType), this.previousStepResolutionResult});
    }

    public final String toString() {
        FieldDescriber describer = new FieldDescriber(this);
        describer.add("signInType", this.signInType);
        describer.add("previousStepResolutionResult", this.previousStepResolutionResult);
        return describer.toString();
    }

    public final void writeToParcel(Parcel parcel, int flags) {
        // Field ids here must stay in step with ParcelCreator case 1, which reads id 1 as the int
        // and id 2 through ResultData.CREATOR.
        int header = ParcelWriter.beginHeader(parcel, 20293);
        ParcelWriter.writeInt(parcel, 1, this.signInType);
        ParcelWriter.writeParcelable(parcel, 2, this.previousStepResolutionResult, flags);
        ParcelWriter.finishHeader(parcel, header);
    }

    public SignInResult(int signInType, ResultData resultData) {
        this.signInType = signInType;
        this.previousStepResolutionResult = resultData;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SignInResult)) {
            return false;
        }
        SignInResult signInResult = (SignInResult) obj;
        // Compares the int directly and the ResultData through ParcelWriter.areEqual.
        return this.signInType == signInResult.signInType && ParcelWriter.areEqual(this.previousStepResolutionResult, signInResult.previousStepResolutionResult);
    }
}
