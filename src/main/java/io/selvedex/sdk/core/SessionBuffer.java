/*
 * Drives periodic uploads: startTimer creates a java.util.Timer whose task notifies every
 * registered observer each intervalMillis, and stopTimer cancels both. The timer and task are held
 * in strong fields alongside weak references. startTimer only builds a new timer when none is
 * referenced, so repeated starts keep a single schedule. eventCountThreshold is read by
 * EventDispatcher2 to flush early.
 */
package io.selvedex.sdk.core;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.utils.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

// 데이터 큐 업로드 트리거
public class SessionBuffer {
    /**
     * Event count at which EventDispatcher2.checkUploadThreshold flushes without waiting for the
     * timer.
     */
    public int eventCountThreshold = 30;
    /**
     * Used as both the first delay and the period, in milliseconds. It is read when the timer is
     * scheduled, so changing it later does not alter a running schedule.
     */
    public int intervalMillis = 60_000;

    /**
     * Notified in registration order on the timer's thread, each with null.
     */
    public ArrayList<IObserver<Void>> observers = new ArrayList<IObserver<Void>>();

    /**
     * The weak references are consulted only when the strong fields are null; while the timer and
     * task fields are set, they keep those objects reachable.
     */
    public WeakReference<java.util.Timer> timerRef;
    public java.util.Timer timer;
    public WeakReference<java.util.TimerTask> taskRef;
    public TimerTask task;

    public void addObserver(IObserver<Void> observer) {
        this.observers.add(observer);
    }

    public final void startTimer() {
        // Because the timer field keeps the Timer reachable, this branch runs on the first call
        // and after stopTimer clears timerRef, not on every call.
        if (timerRef == null || timerRef.get() == null) {
            timerRef = new WeakReference<Timer>(new Timer());
            timer = timerRef.get();
            synchronized (timer) {
                taskRef = new WeakReference<TimerTask>(new TimerTask() {
                    @Override
                    public void run() {
                        AbxLog.d("Trying to upload events every " + (intervalMillis / 1_000) + " seconds.", true);
                        for (IObserver<Void> obs : observers) {
                            obs.update(null);
                        }
                    }
                });
                task = taskRef.get();

                Timer currentTimer = timer;
                if (currentTimer != null) {
                    long intervals = intervalMillis;
                    try {
                        // A cancelled Timer rejects new tasks with IllegalStateException. The
                        // catch logs and stops, leaving the fields null, so the next startTimer
                        // builds a fresh timer.
                        currentTimer.schedule(task, intervals, intervals);
                    } catch (Exception e) {
                        AbxLog.w(e, true);
                        stopTimer();
                    }
                }
            }
        }
    }

    public void stopTimer() {
        AbxLog.w("eventBusTimer is cancelled", true);

        try {
            // If the strong field was cleared but the weak reference still holds the task, the
            // task is recovered so it can be cancelled.
            if (CommonUtils.notNull(task) == false) {
                TimerTask t = taskRef != null ? taskRef.get() : null;
                if (t != null) {
                    task = t;
                }
            }

            TimerTask syncedTask = task;
            if (CommonUtils.notNull(syncedTask)) {
                syncedTask.cancel();
                task = null;
                taskRef = null;
            }

            if (CommonUtils.notNull(timer) == false) {
                Timer t = timerRef != null ? timerRef.get() : null;
                if (t != null) {
                    timer = t;
                }
            }

            Timer syncedTimer = timer;
            if (CommonUtils.notNull(syncedTimer)) {
                // The field is read again under the lock so that two concurrent stops don't both
                // cancel and clear it. purge drops the cancelled tasks, and once timerRef is null,
                // startTimer will create a new timer.
                synchronized (syncedTimer) {
                    syncedTimer = timer;
                    if (CommonUtils.notNull(syncedTimer)) {
                        syncedTimer.cancel();
                        syncedTimer.purge();
                        timer = null;
                        timerRef = null;
                    }
                }
            }
        } catch (Exception e) {
            AbxLog.w(e, true);
        }
    }
}
