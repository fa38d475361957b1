/*
 * Holds an Authenticator and an h8 built from this object and the application;
 * PlayGamesSdk.initialize publishes one shared instance in the static reference and registers its
 * h8.
 */
package games.signin;

import android.app.Application;

import com.google.android.gms.internal.ads.h8;

import java.util.concurrent.atomic.AtomicReference;

public final class GamesAuthenticator {
    public static final AtomicReference instance = new AtomicReference();
    public final Authenticator authenticator;
    public final h8 lifecycleWatcher;

    public GamesAuthenticator(Application application, Authenticator authenticator) {
        this.lifecycleWatcher = new h8(this, application);
        this.authenticator = authenticator;
    }
}
