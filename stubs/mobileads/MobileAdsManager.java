// Stand-in for Google Mobile Ads' settings manager: binds the local ads service stand-in and marks
// the SDK initialized.
package mobileads;

import android.content.Context;
import android.os.RemoteException;

import adrequest.RequestSettings;

import java.util.ArrayList;

public final class MobileAdsManager {
    private static final MobileAdsManager instance = new MobileAdsManager();
    public final Object lock = new Object();
    public final Object settingsLock = new Object();
    public boolean initializing;
    public boolean initialized;
    public MobileAdsService service;
    public RequestSettings requestConfiguration = new RequestSettings(-1, -1, null, new ArrayList());

    public static MobileAdsManager getInstance() {
        return instance;
    }

    /**
     * Ignores the context and creates a local service, where the real manager loads the ads
     * service through Play services.
     */
    public void bindService(Context context) throws RemoteException {
        if (service == null) {
            service = new MobileAdsService();
        }
    }

    public void initializeNow(Context context) {
        synchronized (lock) {
            initialized = true;
            initializing = false;
        }
    }
}
