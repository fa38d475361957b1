// Stand-in for Google Mobile Ads' request configuration parcel.
package mobileads;

import adrequest.RequestSettings;

public final class RequestConfigurationSetter {
    public final RequestSettings settings;

    public RequestConfigurationSetter(RequestSettings settings) {
        this.settings = settings;
    }
}
