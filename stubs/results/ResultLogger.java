// Stand-in for Play Games' completion listener that only logs the outcome.
package results;

import android.util.Log;

import tasks.CompleteListener;
import tasks.Operation;

public class ResultLogger implements CompleteListener {
    public final int variant;

    public ResultLogger(int variant) {
        this.variant = variant;
    }

    @Override
    public void onAuthTaskComplete(Operation task) {
        Log.d("PlayGames", "call " + variant + (task.isSuccessful() ? " done" : " failed"));
    }
}
