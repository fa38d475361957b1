// Stand-in for Play Games' log.
package games.signin;

import android.util.Log;

public final class GamesLog {
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
