package dispatch;

import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.controller.SelvedexApi;
import io.selvedex.sdk.lifecycle.ActionHistoryStore;

/**
 * Runs the lifecycle store's step: 0 ends the session when the app goes to the background, 1
 * starts the session timer when it comes back.
 */
public final class PlainConsumer implements IObserver<Object> {
    public final int variant;

    public PlainConsumer(int variant) {
        this.variant = variant;
    }

    @Override
    public void update(Object component) {
        // The component must be an ActionHistoryStore, whatever the variant.
        ActionHistoryStore store = (ActionHistoryStore) component;
        // Only 0 ends the session; every other value starts the timer.
        if (variant == 0) {
            store.cancelTimer();
            store.launchState.endSession();
        } else {
            SelvedexApi.startTimer(store);
        }
    }
}
