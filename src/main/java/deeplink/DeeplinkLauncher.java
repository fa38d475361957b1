package deeplink;

import android.content.Context;

/**
 * A local push click's deep link with the context to open it in.
 */
public final class DeeplinkLauncher {
    public final Context context;
    public final String deeplinkUri;

    /**
     * Holds both values and does nothing with them itself.
     */
    public DeeplinkLauncher(Context context, String deeplinkUri) {
        this.context = context;
        this.deeplinkUri = deeplinkUri;
    }
}
