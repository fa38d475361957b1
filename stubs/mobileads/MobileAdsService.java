// Stand-in for Google Mobile Ads' settings service: keeps what it is given.
package mobileads;

import android.os.RemoteException;

import com.google.android.gms.internal.ads.AdapterCreator;

public final class MobileAdsService {
    public InitializationListener initListener;
    public AdapterCreator adapterCreator;
    public RequestConfigurationSetter requestConfiguration;

    public void setInitListener(InitializationListener listener) throws RemoteException {
        this.initListener = listener;
    }

    public void setAdapterCreator(AdapterCreator creator) throws RemoteException {
        this.adapterCreator = creator;
    }

    public void setRequestConfiguration(RequestConfigurationSetter configuration) throws RemoteException {
        this.requestConfiguration = configuration;
    }
}
