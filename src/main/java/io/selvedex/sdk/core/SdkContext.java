/*
 * Holds the SDK's components as public fields, all null until attach builds and wires them. attach
 * runs in dependency order, because each constructor gets fields already assigned above it. One
 * PreferenceStorage backs both the DataRegistry and the UserPropertyManager. One SessionBuffer is
 * shared by the EventQueueManager, the EventBuffer's dispatcher and the ComponentStarter, and the
 * same DataRegistry and EventDispatcher go to most builders. The nested classes hold small pieces
 * of mutable state: activity flags, session details, a property key cap that follows the remote
 * config, clearable collections and an init start time. Call attach before using any getter.
 */
package io.selvedex.sdk.core;

import android.content.Context;

import io.selvedex.sdk.builder.CommonInfoBuilder;
import io.selvedex.sdk.config.AppState;
import io.selvedex.sdk.config.S3ConfigHandler;
import io.selvedex.sdk.controller.PushHandler;
import io.selvedex.sdk.controller.SdkApi;
import io.selvedex.sdk.controller.SettingsProvider;
import io.selvedex.sdk.data.DataKey;
import io.selvedex.sdk.data2.DataRegistry;
import io.selvedex.sdk.data2.RepositoryImpl;
import io.selvedex.sdk.identifier.ComponentStarter;
import io.selvedex.sdk.identifier.DeviceSource;
import io.selvedex.sdk.lifecycle.ActionHistoryStore;
import io.selvedex.sdk.lifecycle.ActivityRouter;
import io.selvedex.sdk.lifecycle.LaunchEnvironment;
import io.selvedex.sdk.lifecycle.LaunchState;
import io.selvedex.sdk.migration.V1Database;
import io.selvedex.sdk.migration.V1Migrator;
import io.selvedex.sdk.network.EventDispatcher;
import io.selvedex.sdk.push.EventStore;
import io.selvedex.sdk.push.PushDatabaseHelper;
import io.selvedex.sdk.storage.PreferenceStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds the SDK's components; attach builds them all for the app.
 */
public class SdkContext {
    /** Whether a resume has come and whether a restart runs. */
    public static class ActivityState {
        /**
         * Atomic so that threads can read and set the flags without a lock; both start false.
         */
        public final AtomicBoolean resumeFlag = new AtomicBoolean(false);
        public final AtomicBoolean restartFlag = new AtomicBoolean(false);
    }

    /** The app's foreground state and the current session's details. */
    public static class SessionState {
        /**
         * attach passes these two flags into LaunchState, and getAppState passes inForeground into
         * each AppState, so those objects share the live values and see every change.
         */
        public final AtomicBoolean inForeground = new AtomicBoolean(false);
        public final AtomicBoolean active = new AtomicBoolean(false);
        public final List<Object> entries = new ArrayList<>();
        public String id;
        public Object data;
        public long timestamp;

        public void setId(String id) {
            this.id = id;
        }

        public void setData(Object data) {
            this.data = data;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }
    }

    /** The cap on user property keys, as the remote config sets it. */
    public static class Limits {
        /**
         * volatile so that a value the registry listener writes is seen by readers on other
         * threads.
         */
        public volatile int maxPropertyKeys;

        public Limits(DataRegistry registry) {
            // Read once at construction, with 100 when the registry has no value; the int cast
            // keeps only the low 32 bits, so a stored value above Integer.MAX_VALUE wraps.
            maxPropertyKeys = (int) registry.getLong(DataKey.LONG_S3_CONFIG_PROPERTY_KEY_MAX, 100L);
            // The listener ignores the old and new items it is given and reads the registry again,
            // so the cap follows every later change of the key, with the same default of 100.
            registry.addListener(DataKey.LONG_S3_CONFIG_PROPERTY_KEY_MAX,
                    (old, changed) -> maxPropertyKeys = (int) registry.getLong(DataKey.LONG_S3_CONFIG_PROPERTY_KEY_MAX, 100L));
        }
    }

    /** A cache that a disabled SDK empties. */
    public static class ComponentState {
        public final HashMap<String, Object> cache = new HashMap<>();
        public final List<Object> items = new ArrayList<>();
        public final List<Object> entries = new ArrayList<>();

        /**
         * Clears the three collections in place; the objects stay the same, so anyone holding a
         * reference sees them empty.
         */
        public void reset() {
            cache.clear();
            items.clear();
            entries.clear();
        }

        public void persist() {
        }
    }

    /** When initialization began. */
    public static class InitTracker {
        public long startedAt;

        /**
         * Overwrites startedAt on every call, so the last call to begin wins.
         */
        public void begin() {
            startedAt = System.currentTimeMillis();
        }
    }

    public Context context;
    public SettingsProvider settingsProvider;
    public SdkApi abxContext;
    public Logger logger;
    public DataRegistry dataRegistry;
    public UserPropertyManager userPropertyManager;
    public DeviceSource deviceSource;
    public ComponentStarter componentStarter;
    public InitTracker initTracker;
    public ActivityState activityState;
    public SessionState sessionState;
    public Limits limits;
    public S3ConfigHandler s3ConfigHandler;
    public SamplingFilter samplingFilter;
    public SessionBuffer sessionBuffer;
    public EventQueueManager eventQueueManager;
    public EventBuffer eventBuffer;
    public PingManager pingManager;
    public LaunchState launchState;
    public ActivityRouter router;
    public ActionHistoryStore lifecycleStore;
    public RepositoryImpl apiOptions;
    public EventDispatcher api;
    public EventStore pushStore;
    public ComponentState eventStore;
    public Object staticComponent;
    public Object passiveComponent;
    public ComponentState messageComponent;
    public ComponentState batchState;
    public ComponentState cacheState;

    public void attach(Context context, PushHandler handler, SettingsProvider settingsProvider) {
        // An Activity passed in is not kept, because the longer-lived application context replaces
        // it; the given context is used only when getApplicationContext returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.settingsProvider = settingsProvider;
        this.logger = new DefaultLogger();
        PreferenceStorage storage = new PreferenceStorage(this.context);
        // The registry needs the logger built just above, and nearly every component below needs
        // the registry, so moving this line down would hand those components null.
        this.dataRegistry = new DataRegistry(storage, logger);
        // This single dispatcher is shared by S3ConfigHandler and DefaultEventTransport.
        this.api = new EventDispatcher("GET", null, new HashMap<>(), null);
        this.userPropertyManager = new UserPropertyManager(storage, logger, dataRegistry);
        this.deviceSource = new DeviceSource(this.context, dataRegistry, settingsProvider);
        this.activityState = new ActivityState();
        this.sessionState = new SessionState();
        this.initTracker = new InitTracker();
        this.limits = new Limits(dataRegistry);
        this.s3ConfigHandler = new S3ConfigHandler(dataRegistry, this.context, api);
        this.samplingFilter = new SamplingFilter(dataRegistry);
        this.sessionBuffer = new SessionBuffer();
        // CommonInfoBuilder reuses the deviceSource built above, and the sessionBuffer passed here
        // is the same one EventDispatcher2 and ComponentStarter receive.
        this.eventQueueManager = new EventQueueManager(sessionBuffer,
                new DefaultEventTransport(dataRegistry, new CommonInfoBuilder(dataRegistry, this.context, deviceSource), api), dataRegistry);
        // The dispatcher combines the shared session buffer, the queue manager and the sampling
        // filter; EventBuffer only forwards to it.
        this.eventBuffer = new EventBuffer(new EventDispatcher2(sessionBuffer, eventQueueManager, samplingFilter));
        this.pingManager = new PingManager(dataRegistry);
        this.componentStarter = new ComponentStarter(pingManager, sessionBuffer);
        // LaunchEnvironment receives this half-built context, so router, lifecycleStore, pushStore
        // and apiOptions are still null while it is constructed.
        this.launchState = new LaunchState(new LaunchEnvironment(dataRegistry, this.context, this),
                new V1Migrator(new V1Database(this.context), dataRegistry, userPropertyManager, eventQueueManager),
                sessionState.inForeground, sessionState.active);
        this.router = new ActivityRouter(dataRegistry);
        this.lifecycleStore = new ActionHistoryStore(launchState);
        this.pushStore = new PushDatabaseHelper(this.context, "default_instance");
        // RepositoryImpl is built last and receives this, so every field that attach sets is
        // already in place when its constructor runs.
        this.apiOptions = new RepositoryImpl(this);
    }

    public EventStore getPushStore() {
        return pushStore;
    }

    public EventDispatcher getApi() {
        return api;
    }

    public DataRegistry getDataRegistry() {
        return dataRegistry;
    }

    public Context getContext() {
        return context;
    }

    public DeviceSource getDeviceSource() {
        return deviceSource;
    }

    /**
     * Builds a new AppState on every call, and each one shares the same live inForeground flag.
     */
    public AppState getAppState() {
        return new AppState(sessionState.inForeground);
    }

    public S3ConfigHandler getEventBlocker() {
        return s3ConfigHandler;
    }

    public ComponentStarter getComponentStarter() {
        return componentStarter;
    }
}
