// Stand-in for a Play Games response holding an intent, as ParcelCreator type 3 reads it.
package responses;

import android.content.Intent;

public final class IntentResponse {
    public final int code;
    public final int number;
    public final Intent intent;

    public IntentResponse(int code, int number, Intent intent) {
        this.code = code;
        this.number = number;
        this.intent = intent;
    }
}
