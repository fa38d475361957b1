/*
 * Sets up one shared PlayGamesSdk from a Context and exposes its Application. initialize resolves
 * the application context, reuses or publishes the shared GamesAuthenticator, wraps it with the
 * ActivityTracker in a new PlayGamesSdk and publishes that through compareAndSet; only the thread
 * whose store succeeds registers lifecycle callbacks. getApplication and checkInitialized depend
 * on initialize having stored an instance first.
 */
package games.signin;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.internal.ads.h8;

import platform.ActivityTracker;
import reader.ParcelReader;

import java.util.concurrent.atomic.AtomicReference;

public final class PlayGamesSdk {
    /**
     * Holds the published PlayGamesSdk; null means no initialize call has stored one yet.
     */
    public static final AtomicReference instance = new AtomicReference();
    public final Application application;
    public final ActivityTracker activityTracker;
    public final GamesAuthenticator authenticator;

    public static void initialize(Context context) {
        ParcelReader.checkArgument(context != null);
        // Once an instance is stored, later calls skip everything below and return.
        if (((PlayGamesSdk) instance.get()) == null) {
            Context applicationContext = context.getApplicationContext();
            if (applicationContext != null) {
                context = applicationContext;
            }
            // Uses the application context when non-null, else the context passed in; the cast
            // throws ClassCastException unless that object is an Application.
            Application application = (Application) context;
            // An already stored GamesAuthenticator is reused; otherwise a candidate is built
            // around SdkInstanceProvider's shared Authenticator.
            GamesAuthenticator gamesAuthenticator = (GamesAuthenticator) GamesAuthenticator.instance.get();
            if (gamesAuthenticator == null) {
                gamesAuthenticator = new GamesAuthenticator(application, SdkInstanceProvider.getOrCreate(application));
                AtomicReference atomicReference = GamesAuthenticator.instance;
                // Publish the new authenticator unless another thread already stored one
                while (true) {
                    boolean stored;
                    if (atomicReference.compareAndSet(null, gamesAuthenticator)) {
                        stored = true;
                    } else {
                        // compareAndSet fails only when the slot holds a value, so reading null
                        // here means it was cleared in between and the store is retried.
                        if (atomicReference.get() == null) {
                            continue;
                        }
                        stored = false;
                    }
                    if (stored || atomicReference.get() != null) {
                        // Re-reads the slot so a thread whose store lost continues with the
                        // winner's GamesAuthenticator rather than its own.
                        GamesAuthenticator published = (GamesAuthenticator) atomicReference.get();
                        ParcelReader.checkNotNull(published);
                        gamesAuthenticator = published;
                        break;
                    }
                }
            }
            ActivityTracker tracker = ActivityTracker.getInstance(application);
            PlayGamesSdk playGamesSdk = new PlayGamesSdk(application, gamesAuthenticator, tracker);
            AtomicReference sdkReference = instance;
            while (true) {
                // If the store fails but the slot reads null the loop retries; if another SDK is
                // present this call returns and its own candidate is dropped.
                boolean stored = sdkReference.compareAndSet(null, playGamesSdk);
                Object current = sdkReference.get();
                if (!stored) {
                    if (current != null) {
                        return;
                    }
                } else {
                    GamesAuthenticator sdkAuthenticator = playGamesSdk.authenticator;
                    // getClass() throws NullPointerException if the authenticator is null.
                    sdkAuthenticator.getClass();
                    GamesLog.log("AutomaticGamesAuthenticator", "startWatching()");
                    h8 lifecycleWatcher = sdkAuthenticator.lifecycleWatcher;
                    // The watcher is registered only while its d is false, and d is set right
                    // after.
                    if (!lifecycleWatcher.d) {
                        lifecycleWatcher.b.registerActivityLifecycleCallbacks(lifecycleWatcher);
                        lifecycleWatcher.d = true;
                    }
                    ActivityTracker activityTracker = playGamesSdk.activityTracker;
                    // Checking and setting registered under the tracker's lock keeps two callers
                    // from both registering its callbacks.
                    synchronized (activityTracker.lock) {
                        if (!activityTracker.registered) {
                            activityTracker.application.registerActivityLifecycleCallbacks(activityTracker.callbacks);
                            activityTracker.registered = true;
                        }
                    }
                    return;
                }
            }
        }
    }

    public static Application getApplication() {
        checkInitialized();
        return ((PlayGamesSdk) instance.get()).application;
    }

    public PlayGamesSdk(Application application, GamesAuthenticator gamesAuthenticator, ActivityTracker tracker) {
        this.application = application;
        this.authenticator = gamesAuthenticator;
        this.activityTracker = tracker;
    }

    public static void checkInitialized() {
        ParcelReader.checkState("PlayGamesSdk has not been initialized. Ensure that PlayGamesSdk.initialize() has been called.",
                instance.get() != null);
    }
}
