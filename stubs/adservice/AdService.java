// Stand-in for Google Mobile Ads' ad manager: keeps the content callback of its ad.
package adservice;

import android.os.RemoteException;

public final class AdService {
    public ContentCallbackAdapter contentCallback;

    public void setContentCallback(ContentCallbackAdapter callback) throws RemoteException {
        this.contentCallback = callback;
    }
}
