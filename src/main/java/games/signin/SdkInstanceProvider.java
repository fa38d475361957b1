/*
 * Keeps one shared Authenticator in a static reference: getOrCreate returns the stored instance
 * when present, otherwise builds a DefaultAuthenticator from the application's package name, its
 * ActivityTracker and a ServiceConnector, and publishes it with compareAndSet.
 */
package games.signin;

import android.app.Application;

import connect.ServiceConnector;
import describe.FieldDescriber;
import platform.ActivityTracker;
import reader.ParcelReader;

import java.util.concurrent.atomic.AtomicReference;

public abstract class SdkInstanceProvider {
    public static final AtomicReference instance = new AtomicReference();

    public static Authenticator getOrCreate(Application application) {
        AtomicReference atomicReference = instance;
        Authenticator authenticator = (Authenticator) atomicReference.get();
        if (authenticator != null) {
            return authenticator;
        }
        String packageName = application.getPackageName();
        KeyedValue keyedValue = new KeyedValue(9, packageName);
        ActivityTracker tracker = ActivityTracker.getInstance(application);
        authenticator = new DefaultAuthenticator(application, tracker, new ServiceConnector(application, tracker, new FieldDescriber(11, application, keyedValue)));
        // Publish the new instance unless another thread already stored one
        while (true) {
            boolean stored;
            if (atomicReference.compareAndSet(null, authenticator)) {
                stored = true;
            } else {
                // A failed compareAndSet followed by a null read means the slot was cleared
                // between the two calls, so the store is retried.
                if (atomicReference.get() == null) {
                    continue;
                }
                stored = false;
            }
            if (stored || atomicReference.get() != null) {
                // Every caller returns what the slot holds, so a thread that lost the race returns
                // the winner's Authenticator and drops its own.
                Authenticator current = (Authenticator) atomicReference.get();
                ParcelReader.checkNotNull(current);
                return current;
            }
        }
    }
}
