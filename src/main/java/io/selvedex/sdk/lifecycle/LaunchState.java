package io.selvedex.sdk.lifecycle;

import android.app.Activity;

import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.condition.ConditionUtils;
import io.selvedex.sdk.data.DataItem;
import io.selvedex.sdk.data.DataKey;
import io.selvedex.sdk.data2.DataRegistry;
import io.selvedex.sdk.eventqueue.EventRecord;
import io.selvedex.sdk.migration.V1Migrator;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The app session: an open event starts it, the app going to the background ends it, and the
 * next start reports the ended one. Its events go to the observers.
 */
public class LaunchState {
    public static class Session {
        /**
         * Atomic, so endSession's getAndSet ends a given session only once.
         */
        public final AtomicBoolean started = new AtomicBoolean(false);
    }

    /** Remembers the last deep link's parameters, so the same link is not counted twice. */
    public static class DeeplinkRepository {
        private Map<String, Object> last;

        public synchronized boolean isDuplicate(Map<String, Object> parameters) {
            // A null map is never a duplicate. Two equal maps in a row are: {a=1}, {a=1} gives
            // false, then true, and {b=2} next gives false.
            boolean duplicate = parameters != null && parameters.equals(last);
            // Every call replaces the remembered map, null included, so a null between two equal
            // maps stops the second from counting.
            last = parameters;
            return duplicate;
        }
    }

    public final LaunchEnvironment environment;
    public final DataRegistry registry;
    public final V1Migrator migrator;
    public final AtomicBoolean inForeground;
    public final AtomicBoolean active;
    public final Session session = new Session();
    public final DeeplinkRepository deeplinkRepository = new DeeplinkRepository();
    public final List<IObserver<EventRecord>> observers = new CopyOnWriteArrayList<>();
    public EventRecord pendingLaunch;
    public String sessionId;
    public String prevSessionId;
    public long sessionStartTime;
    public long sessionEndTime;

    public LaunchState(LaunchEnvironment environment, V1Migrator migrator, AtomicBoolean inForeground, AtomicBoolean active) {
        this.environment = environment;
        this.registry = environment.registry;
        this.migrator = migrator;
        this.inForeground = inForeground;
        this.active = active;
    }

    public boolean isFromPush(Activity activity) {
        // Only the extra's presence counts. Its value is not read.
        return activity != null && activity.getIntent() != null && activity.getIntent().hasExtra("abx:gf:fcm");
    }

    /**
     * Whether the push open is to be logged as the session's open event; within a running session
     * it is logged here at once.
     */
    public boolean handlePushOpen(Activity activity, Map<String, Object> properties) {
        // No session yet: returning true tells the caller to log the push as the session's open
        // event.
        if (!session.started.get()) {
            return true;
        }
        logEvent(new EventRecord("abx", "push_open", CommonUtils.parseValueWithDataType(properties, CommonUtils.FixType.PREFIX), 0L, 0L));
        return false;
    }

    public void flushPendingLaunch() {
        // Cleared before logging, so an observer that calls back in cannot log it twice.
        EventRecord pending = pendingLaunch;
        pendingLaunch = null;
        if (pending != null) {
            logEvent(pending);
        }
    }

    public void logEvent(EventRecord eventRecord) {
        for (IObserver<EventRecord> observer : observers) {
            observer.update(eventRecord);
        }
    }

    /** Logs an open event, which starts a new session, and the day's first open. */
    public EventRecord logOpenEvent(String name, Map<String, Object> properties) {
        // Null properties become an empty map.
        EventRecord open = new EventRecord("abx", name, CommonUtils.parseValueWithDataType(
                properties == null ? new HashMap<>() : properties, CommonUtils.FixType.PREFIX), 0L, 0L);
        // The open event's id doubles as the session id.
        sessionId = open.eventId;
        sessionStartTime = System.currentTimeMillis();
        // The flags are set before the event is logged, so observers already see a started, active
        // session.
        session.started.set(true);
        inForeground.set(true);
        active.set(true);
        put(DataKey.STRING_LAST_CREATED_SESSION_ID, sessionId);
        put(DataKey.STRING_LAST_OPEN_ID, open.eventId);
        if ("first_open".equals(name)) {
            put(DataKey.STRING_LAST_FIRSTOPEN_ID, open.eventId);
        } else if ("deeplink_open".equals(name)) {
            put(DataKey.STRING_LAST_DEEPLINK_ID, open.eventId);
        }
        // The open is always logged before the day's first open.
        logEvent(open);
        EventRecord daily = dailyFirstOpen();
        if (daily != null) {
            logEvent(daily);
        }
        return open;
    }

    /** The day's first open, once a day. */
    public EventRecord dailyFirstOpen() {
        String today = ConditionUtils.formatCurrentDate("yyyyMMdd");
        // The days are compared as text. Any stored day other than today counts as a new day, and
        // so does no stored day.
        if (today.equals(registry.getString(DataKey.STRING_DAILY_FIRST_OPEN_PREV_DATE, null))) {
            return null;
        }
        // Stored before returning, so later calls on the same day return null.
        put(DataKey.STRING_DAILY_FIRST_OPEN_PREV_DATE, today);
        return new EventRecord("abx", "daily_first_open", new HashMap<>(), 0L, 0L);
    }

    /** The session ends when the app goes to the background; the next start reports it. */
    public void endSession() {
        // A second call without a new open does nothing.
        if (!session.started.getAndSet(false)) {
            return;
        }
        sessionEndTime = System.currentTimeMillis();
        // Only active is cleared. inForeground is left as it is.
        active.set(false);
        // The ended session's id is kept so that the next start can report it.
        prevSessionId = sessionId;
        sessionId = null;
        put(DataKey.STRING_LAST_END_SESSION_ID, prevSessionId);
    }

    private void put(DataKey key, String value) {
        // Every write here uses the same 5 and this class's name.
        registry.putUnit(new DataItem(key, value, 5, LaunchState.class.getName(), true));
    }
}
