/*
 * Value pair of a Status and a game run token string, with equality, hashing and a field-by-field
 * toString; unlike GameRunToken it is not parcelable.
 */
package games.signin;

import com.google.android.gms.common.api.Status;

import describe.FieldDescriber;
import writer.ParcelWriter;

import java.util.Arrays;

public final class GameRunResult {
    public final String gameRunToken;
    public final Status status;

    /**
     * Hashes both fields in status-then-token order; with both null, Arrays.hashCode gives 31 *
     * (31 * 1 + 0) + 0 = 961.
     */
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.status, this.gameRunToken});
    }

    public final String toString() {
        FieldDescriber describer = new FieldDescriber(this);
        describer.add("status", this.status);
        describer.add("gameRunToken", this.gameRunToken);
        return describer.toString();
    }

    public GameRunResult(Status status, String token) {
        this.status = status;
        this.gameRunToken = token;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GameRunResult)) {
            return false;
        }
        GameRunResult gameRunResult = (GameRunResult) obj;
        // Equal only to another GameRunResult whose status and token both match under
        // ParcelWriter.areEqual.
        return ParcelWriter.areEqual(this.status, gameRunResult.status) && ParcelWriter.areEqual(this.gameRunToken, gameRunResult.gameRunToken);
    }
}
