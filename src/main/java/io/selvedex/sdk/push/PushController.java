/*
 * Keeps one shared PushController, created lazily by getInstance, that forwards push queries to a
 * PushHandler supplied through setController. deletePushEvent and isPushEnabled both catch any
 * exception from the handler, including the NullPointerException raised before setController has
 * run, log it and answer false, so setController must be called first for their results to carry
 * meaning. The listener interfaces carry the data of a touched push as a string.
 */
package io.selvedex.sdk.push;

import android.content.Context;

import deeplink.DeeplinkLauncher;
import pushhandler.LocalPushHandler;
import pushhandler.RemotePushHandler;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.controller.PushHandler;
import io.selvedex.sdk.utils.CommonUtils;

import org.json.JSONObject;

public class PushController {
    public LocalPushHandler localPushHandler;
    public RemotePushHandler remotePushHandler;

    public PushHandler controller;
    public RemotePushListener remotePushListener;
    public LocalPushListener localPushListener;


    public static PushController instance;

    /**
     * Creates the instance on the first call and hands back that same object afterwards; the
     * public static field can also be replaced directly.
     */
    public static PushController getInstance() {
        if (instance == null)
            instance = new PushController();
        return instance;
    }

    public void handleLocalPushClick(final Context context, final JSONObject params) {
        // no local push click listener is kept, so this check always sees null
        if (!CommonUtils.isNull(null)) {
            String deeplinkUriStr = params.optString("deepLinkUri");
            final String deeplinkUri = CommonUtils.isNullOrEmpty(deeplinkUriStr) ? "" : deeplinkUriStr;
            new DeeplinkLauncher(context, deeplinkUri);
            throw null;
        } else {
            AbxLog.w("onLocalPushClickListener is null", false);
            return;
        }
    }

    public void setController(PushHandler controller) {
        this.controller = controller;
        AbxLog.d("PushController : pushEnable & osPushEnable are initialized!", true);

    }

    /**
     * Answers with whatever the handler's checkDuplicateNotification reports for this id, or false
     * when that call throws.
     */
    public boolean deletePushEvent(int eventId) {
        boolean result = false;

        try {
            result = this.controller.checkDuplicateNotification(eventId);
        } catch (Exception error) {
            AbxLog.e(error, false);
        }
        return result;
    }

    /**
     * False both when the handler says push is unavailable and when no handler has been set.
     */
    public boolean isPushEnabled() {
        boolean pushEnable = false;

        try {
            pushEnable = this.controller.checkPushAvailable();
        } catch (Exception error) {
            AbxLog.e(error, false);
        }

        return pushEnable;
    }

    public interface LocalPushListener {
        void onTouchLocalPush(String pushData);
    }
    public interface RemotePushListener {
        void onTouchRemotePush(String pushData);
    }
}
