// Stand-in for Google Mobile Ads' settings service: takes what it is given and needs none of it.
package mobileads;

import android.os.RemoteException;

import com.google.android.gms.internal.ads.AdapterCreator;

public final class MobileAdsService {
    public void setInitListener(InitializationListener listener) throws RemoteException {
    }

    public void setAdapterCreator(AdapterCreator creator) throws RemoteException {
    }

    public void setRequestConfiguration(RequestConfigurationSetter configuration) throws RemoteException {
    }
}
