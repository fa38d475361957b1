/*
 * Reads the Google Play install referrer through InstallReferrerClient and turns it into install
 * attribution parameters. fetchReferrer opens the connection. On an OK response, the callback
 * extracts the referrer string, its abx_tid query value and several timestamps, puts each into a
 * params map and stores each in the SDK's DataRegistry. The setup callback, the disconnect
 * callback and the catch around startConnection each write the completion flag and pass the map to
 * the listener, even when it is empty. isReferrerMissing later checks whether a referrer was
 * stored.
 */
package io.selvedex.sdk.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.data.DataItem;
import io.selvedex.sdk.data.DataKey;
import io.selvedex.sdk.data2.DataRegistry;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.HashMap;

public class InstallReferrer {
    /**
     * Built in the constructor and set to null by disconnect.
     */
    public InstallReferrerClient referrerClient;

    public Context context;
    public SdkContext sdkContext;

    /**
     * The fields are assigned before the check, but a null context still throws
     * IllegalArgumentException before any client is built.
     */
    public InstallReferrer(Context context, SdkContext sdkContext) {
        this.context = context;
        this.sdkContext = sdkContext;


        if (CommonUtils.isNull(context)) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        referrerClient = InstallReferrerClient.newBuilder(context).build();
    }

    /**
     * Ends the service connection and drops the client. A later fetchReferrer then fails inside
     * its try at startConnection, and the listener gets empty params.
     */
    public void disconnect() {
        referrerClient.endConnection();
        referrerClient = null;
    }


    /**
     * params starts empty, so the listener receives an empty map whenever the OK branch does not
     * fill it.
     */
    public void fetchReferrer(final InstallReferrerListener listener) {
        final HashMap<String, Object> params = new HashMap<String, Object>();

        if (CommonUtils.isNull(sdkContext)) {
            AbxLog.w("ComponentsFactory is null", true);
            sendReferrerCompleted(true);
            listener.onReferrerReady(params, this);
            return;
        }

        if (CommonUtils.isNull(context)) {
            AbxLog.w("Context is null", true);
            sendReferrerCompleted(true);
            listener.onReferrerReady(params, this);
            return;
        }
        try {
            // Results come back through these callbacks, not from startConnection itself.
            referrerClient.startConnection(new InstallReferrerStateListener() {

                @Override
                public void onInstallReferrerSetupFinished(final int responseCode) {
                    // Only response code OK reads and stores data. Any other code is logged, and
                    // the listener gets empty params.
                    switch (responseCode) {
                        case InstallReferrerClient.InstallReferrerResponse.OK:
                            ReferrerDetails referrerDetails = null;
                            try {
                                referrerDetails = referrerClient.getInstallReferrer();
                                // getInstallReferrer can throw RemoteException; values put before
                                // that point stay in params, and the listener still receives them.
                                String referrer = referrerDetails.getInstallReferrer();

                                // abx_tid
                                String abxTid = null;
                                if (!CommonUtils.isNullOrEmpty(referrer)) {
                                    try {
                                        // The referrer is a URL query such as
                                        // "utm_source=x&abx_tid=123", and prefixing a placeholder
                                        // host lets Uri.getQueryParameter read it, giving "123"
                                        // here. An empty value is turned into null, and a parse
                                        // failure leaves abxTid null.
                                        String fakeUrl = "http://referrer.sdk.example?" + referrer;
                                        Uri uri = Uri.parse(fakeUrl);
                                        abxTid = uri.getQueryParameter("abx_tid");
                                        if (CommonUtils.isNullOrEmpty(abxTid)) {
                                            abxTid = null;
                                        }
                                    } catch (Exception e) {
                                        AbxLog.e(e, true);
                                    }
                                }

                                long SECOND_TO_MILLI = 1000;
                                long referrerClickTimestampSeconds = referrerDetails.getReferrerClickTimestampSeconds();
                                // A zero timestamp from the API is replaced with -1; for example,
                                // a click time of 0 is stored as -1, while 1234 is kept.
                                referrerClickTimestampSeconds = referrerClickTimestampSeconds != 0 ? referrerClickTimestampSeconds : -1;
                                long installBeginTimestampSeconds = referrerDetails.getInstallBeginTimestampSeconds();
                                installBeginTimestampSeconds = installBeginTimestampSeconds != 0 ? installBeginTimestampSeconds : -1;

                                DataRegistry preferences = sdkContext.dataRegistry;

                                // Each value goes both into params for the listener and into
                                // DataRegistry under its own key.
                                params.put("abx:market_install_btn_clicked", referrerClickTimestampSeconds);
                                preferences.putUnit(
                                        new DataItem(
                                                DataKey.LONG_MARKET_INSTALL_BTN_CLICKED, referrerClickTimestampSeconds, 5, InstallReferrer.class.getName(), true));

                                params.put("abx:app_install_start", installBeginTimestampSeconds);
                                preferences.putUnit(new DataItem(DataKey.LONG_APP_INSTALL_START, installBeginTimestampSeconds, 5, InstallReferrer.class.getName(), true));

                                int firstInstallTimestampSeconds = 0;
                                try {
                                    PackageInfo packageInfo =
                                            context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

                                    // firstInstallTime is in milliseconds, so dividing by 1000
                                    // gives seconds; for example, 1,500,000 ms becomes 1500, and
                                    // the int cast holds second values up to about 2.1 billion.
                                    firstInstallTimestampSeconds = (int) (packageInfo.firstInstallTime / SECOND_TO_MILLI);
                                    params.put("abx:app_install_completed", firstInstallTimestampSeconds);
                                } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                                    // If the package can't be found, 0 is reported and stored.
                                    params.put("abx:app_install_completed", firstInstallTimestampSeconds);
                                }
                                preferences.putUnit(
                                        new DataItem(
                                                DataKey.INT_APP_INSTALL_COMPLETED, firstInstallTimestampSeconds, 5, InstallReferrer.class.getName(), true));

                                params.put("abx:referrer", referrer);
                                preferences.putUnit(new DataItem(DataKey.STRING_REFERRER, referrer, 5, InstallReferrer.class.getName(), true));

                                // The first-open time is when this callback runs, in seconds, not
                                // a value from the referrer service.
                                int appFirstOpenTimestampSeconds = (int) (System.currentTimeMillis() / 1000);
                                params.put("abx:app_first_open", appFirstOpenTimestampSeconds);
                                preferences.putUnit(
                                        new DataItem(DataKey.INT_APP_FIRST_OPEN, appFirstOpenTimestampSeconds, 5, InstallReferrer.class.getName(), true));

                                // abxTid may be null here and is still put into params and stored.
                                params.put("abx:click_adkey", abxTid);
                                preferences.putUnit(new DataItem(DataKey.STRING_CLICK_ADKEY, abxTid, 5, InstallReferrer.class.getName(), true));
                            } catch (RemoteException remoteException) {
                                AbxLog.e(remoteException, true);
                            }

                            break;

                        // Any non-OK code leaves params empty and is only logged.
                        default:
                            logReferrerResponseCode(InstallReferrer.this, responseCode);
                            break;
                    }

                    // Both branches end here: the completion flag is set and the listener gets
                    // params, filled or not.
                    sendReferrerCompleted(true);
                    listener.onReferrerReady(params, InstallReferrer.this);
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                    // A disconnect is logged as SERVICE_DISCONNECTED, and the listener still gets
                    // whatever params holds.
                    logReferrerResponseCode(InstallReferrer.this, InstallReferrerClient.InstallReferrerResponse.SERVICE_DISCONNECTED);

                    sendReferrerCompleted(true);
                    listener.onReferrerReady(params, InstallReferrer.this);
                }
            });
        } catch (Exception e) {
            // Failures when starting the connection are logged and still end with the flag set and
            // the listener called with empty params.
            AbxLog.w(e, true);
            sendReferrerCompleted(true);
            listener.onReferrerReady(params, this);
        }
    }

    /**
     * Logs the name of a known response code; unknown codes return without logging. The
     * installReferrer argument is not read.
     */
    public static void logReferrerResponseCode(InstallReferrer installReferrer, int responseCode) {
        String errorMessage;

        switch (responseCode) {
            case InstallReferrerClient.InstallReferrerResponse.SERVICE_DISCONNECTED:
                errorMessage = "SERVICE_DISCONNECTED";
                break;

            case InstallReferrerClient.InstallReferrerResponse.OK:
                errorMessage = "OK";
                break;

            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                errorMessage = "SERVICE_UNAVAILABLE";
                break;

            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                errorMessage = "FEATURE_NOT_SUPPORTED";
                break;

            case InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR:
                errorMessage = "DEVELOPER_ERROR";
                break;

            default:
                return;
        }
        AbxLog.d("InstallReferrerResponse : " + errorMessage, true);
    }

    /**
     * Stores the given value as the install-referrer-completed flag; within this class only true
     * is passed.
     */
    public void sendReferrerCompleted(boolean sendReferrerCompleted) {
        DataRegistry preferences = sdkContext.dataRegistry;
        preferences.putUnit(
                new DataItem(
                        DataKey.BOOLEAN_IS_INSTALL_REFERRER_COMPLETED,
                        Boolean.valueOf(sendReferrerCompleted),
                        5,
                        InstallReferrer.class.getName(),
                        true));
    }

    /**
     * True when no referrer is stored or the stored one is empty, so an install whose referrer
     * came back empty counts as missing.
     */
    public boolean isReferrerMissing() {
        DataRegistry preferences = sdkContext.dataRegistry;

        String referrer = preferences.getString(DataKey.STRING_REFERRER, null);

        if (CommonUtils.isNullOrEmpty(referrer)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Callback for fetchReferrer that receives the "abx:"-keyed params together with the handler,
     * whose disconnect can then be called.
     */
    public static interface InstallReferrerListener {

        public void onReferrerReady(
                HashMap<String, Object> referrerParams, InstallReferrer installReferrerHandler);
    }


}
