// Stand-in for Play Games' activity tracker: registered once, it needs no activity's events.
package platform;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private static ActivityTracker instance;
    public final Object lock = new Object();
    public final Application application;
    public final Application.ActivityLifecycleCallbacks callbacks = this;
    public boolean registered;

    private ActivityTracker(Application application) {
        this.application = application;
    }

    public static synchronized ActivityTracker getInstance(Application application) {
        if (instance == null || instance.application != application) {
            instance = new ActivityTracker(application);
        }
        return instance;
    }

    /**
     * Every callback is empty, so no activity is recorded, where the real tracker keeps the
     * resumed activity for showing its UI.
     */
    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle state) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle state) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
