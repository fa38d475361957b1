// Stand-in for Play Games' service connector: holds what it is built from.
package connect;

import android.app.Application;

import describe.FieldDescriber;
import platform.ActivityTracker;

public final class ServiceConnector {
    public final Application application;
    public final ActivityTracker tracker;
    public final FieldDescriber config;

    public ServiceConnector(Application application, ActivityTracker tracker, FieldDescriber config) {
        this.application = application;
        this.tracker = tracker;
        this.config = config;
    }
}
