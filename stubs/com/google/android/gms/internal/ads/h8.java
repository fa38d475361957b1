// Stand-in for Play Games' automatic sign-in watcher: signs the local player in when an activity
// comes to the front.
package com.google.android.gms.internal.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import games.GamesClients;
import games.signin.GamesAuthenticator;

public final class h8 implements Application.ActivityLifecycleCallbacks {
    public final GamesAuthenticator a;
    public final Application b;
    public boolean d;

    public h8(GamesAuthenticator authenticator, Application application) {
        this.a = authenticator;
        this.b = application;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        GamesClients.signInClient().connect();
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
