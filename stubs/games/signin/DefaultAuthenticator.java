// Stand-in for Play Games' default authenticator: holds what it is built from.
package games.signin;

import android.app.Application;

import connect.ServiceConnector;
import platform.ActivityTracker;

public final class DefaultAuthenticator extends Authenticator {
    public final Application application;
    public final ActivityTracker tracker;
    public final ServiceConnector connector;

    public DefaultAuthenticator(Application application, ActivityTracker tracker, ServiceConnector connector) {
        this.application = application;
        this.tracker = tracker;
        this.connector = connector;
    }
}
