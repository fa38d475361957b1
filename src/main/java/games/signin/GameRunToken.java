/*
 * Parcelable wrapper around one game run token string, compared, hashed and printed by that string
 * alone; writeToParcel stores it as field 1 under a single header.
 */
package games.signin;

import android.os.Parcel;
import android.os.Parcelable;

import creators.IndexedCreator;
import describe.FieldDescriber;
import parcelable.BaseParcelable;
import writer.ParcelWriter;

import java.util.Arrays;

public final class GameRunToken extends BaseParcelable {
    /**
     * CREATOR is an IndexedCreator rather than the ParcelCreator used by SignInResult and
     * BundleWithBinder, so reading goes through that class.
     */
    public static final Parcelable.Creator<GameRunToken> CREATOR = new IndexedCreator(28, 0);
    public final String gameRunToken;

    /**
     * A null token hashes to 31, since Arrays.hashCode starts at 1 and adds 0 for a null element:
     * 31 * 1 + 0.
     */
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.gameRunToken});
    }

    public final String toString() {
        FieldDescriber describer = new FieldDescriber(this);
        describer.add("gameRunToken", this.gameRunToken);
        return describer.toString();
    }

    public final void writeToParcel(Parcel parcel, int flags) {
        int header = ParcelWriter.beginHeader(parcel, 20293);
        ParcelWriter.writeString(parcel, 1, this.gameRunToken);
        ParcelWriter.finishHeader(parcel, header);
    }

    public GameRunToken(String token) {
        this.gameRunToken = token;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GameRunToken)) {
            return false;
        }
        return ParcelWriter.areEqual(this.gameRunToken, ((GameRunToken) obj).gameRunToken);
    }
}
