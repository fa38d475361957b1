/*
 * Holds the timer of a foreground session and the listeners that the timer's events go to. It
 * keeps the LaunchState so that a timer task can reach the day's first-open check.
 */
package io.selvedex.sdk.lifecycle;

import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.eventqueue.EventRecord;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The session timer while the app is in the foreground; its events go to the listeners.
 */
public class ActionHistoryStore {
    public final LaunchState launchState;
    /**
     * A CopyOnWriteArrayList lets listeners be added or removed while the timer thread is
     * iterating over it.
     */
    public final List<IObserver<EventRecord>> listeners = new CopyOnWriteArrayList<>();
    public WeakReference<Timer> timerRef;
    public Timer timer;
    public WeakReference<TimerTask> timerTaskRef;
    public TimerTask timerTask;

    public ActionHistoryStore(LaunchState launchState) {
        this.launchState = launchState;
    }

    /**
     * Cancels the task first and then the timer, and clears both strong and weak references. The
     * null checks let this run when nothing is scheduled or when it is called twice.
     */
    public void cancelTimer() {
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        timerTask = null;
        timerRef = null;
        timerTaskRef = null;
    }
}
