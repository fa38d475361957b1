package io.selvedex.sdk.lifecycle;

import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.eventqueue.EventRecord;

import java.util.TimerTask;

/**
 * Runs each minute of a session: a session that passes midnight logs the new day's first open.
 */
public class SessionTimerTask extends TimerTask {
    public final ActionHistoryStore store;

    public SessionTimerTask(ActionHistoryStore store) {
        this.store = store;
    }

    @Override
    public void run() {
        // Null on every run but the first one on a new day, so listeners hear at most one daily
        // open per day.
        EventRecord daily = store.launchState.dailyFirstOpen();
        if (daily != null) {
            for (IObserver<EventRecord> listener : store.listeners) {
                listener.update(daily);
            }
        }
    }
}
