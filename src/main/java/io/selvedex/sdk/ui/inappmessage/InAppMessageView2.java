/*
 * Defines what an in-app message view offers (its message, show and close) and the click listener
 * the fullscreen view attaches to its buttons and image. ButtonClickListener keeps the campaign
 * and action data captured at setup. On a click it turns the action type into a close request on
 * the InAppMessageManager singleton, an ACTION_VIEW intent for the action URL, or a "don't show
 * today" record in the message store. It then runs the caller's afterClickAction and posts the
 * action to the EventDispatcher singleton.
 */
package io.selvedex.sdk.ui.inappmessage;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import io.selvedex.sdk.core.EventDispatcher;
import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.domain.model.InAppMessageAction;
import io.selvedex.sdk.inappmessage.InAppMessageCloseListener;
import io.selvedex.sdk.inappmessage.InAppMessageManager;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public interface InAppMessageView2 {
    DfnInAppMessage getInAppMessage();
    void show(final Activity activity, final DfnInAppMessage inAppMessage, final boolean carrierTest);
    void close(final Activity activity, final InAppMessageAction messageAction);

    /**
     * Tracking on button click.
     * The action differs by button action type.
     */
    class ButtonClickListener implements View.OnClickListener {
        public String campaignId;
        public String actionId;
        public String actionType;
        public String actionUrl;
        public InAppMessageCloseListener closeListener;
        /**
         * Used only by "dont_show_me_today_and_close", to record when the campaign may not be
         * shown.
         */
        public InAppMessageCache messageStore;
        /**
         * May be null; when set it runs after the action is handled, and the fullscreen view uses
         * it to log click events.
         */
        public Runnable afterClickAction;

        public ButtonClickListener(final String campaignId,
                                   final String actionId,
                                   final String actionType,
                                   final String actionUrl,
                                   final InAppMessageCloseListener inAppMessageViewListener,
                                   final InAppMessageCache messageStore,
                                   final Runnable afterClickAction) {
            this.campaignId = campaignId;
            this.actionId = actionId;
            this.actionType = actionType;
            this.actionUrl = actionUrl;
            this.closeListener = inAppMessageViewListener;
            this.messageStore = messageStore;
            this.afterClickAction = afterClickAction;
        }
        @Override
        public void onClick(final View view) {
            try {
                // "close" only closes the message; no intent is started.
                if ("close".equals(actionType)) {
                    InAppMessageManager.InstanceHolder.INSTANCE.handleClose(InAppMessageAction.ON_CLICK_FROM_CLOSE_BUTTON);
                } else if ("weblink".equals(actionType)) {
                    // "weblink" closes with OPEN_DEEPLINK, then opens the URL; when no app handles
                    // the intent the failure is logged and the click carries on.
                    InAppMessageManager.InstanceHolder.INSTANCE.handleClose(InAppMessageAction.OPEN_DEEPLINK);

                    Intent openDeepLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(actionUrl));
                    try {
                        view.getContext().startActivity(openDeepLinkIntent);
                    } catch (ActivityNotFoundException exception) {
                        AbxLog.d("ModalMessageViewFactory: ActivityNotFoundException, button action url was " + actionUrl, true);
                    }
                } else if ("deeplink_and_close".equals(actionType) ||
                        "weblink_and_close".equals(actionType)) {
                    // Both "_and_close" types close with OPEN_DEEPLINK_AND_CLOSE and then open the
                    // URL in the same way.
                    InAppMessageManager.InstanceHolder.INSTANCE.handleClose(InAppMessageAction.OPEN_DEEPLINK_AND_CLOSE);

                    Intent openDeepLinkAndCloseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(actionUrl));
                    try {
                        view.getContext().startActivity(openDeepLinkAndCloseIntent);
                    } catch (ActivityNotFoundException exception) {
                        AbxLog.d("ModalMessageViewFactory: ActivityNotFoundException, button action url was " + actionUrl, true);
                    }
                } else if ("dont_show_me_today_and_close".equals(actionType)) {
                    // "EE" with an English locale gives the abbreviated weekday name, such as
                    // "Mon".
                    Format format = new SimpleDateFormat("EE", Locale.ENGLISH);
                    long time = System.currentTimeMillis();
                    TimeZone timeZone = TimeZone.getDefault();
                    // until is the current time shifted by the default zone's raw offset, ignoring
                    // daylight saving; for example a zone at UTC+9 adds 32,400,000 ms.
                    long until = time + timeZone.getRawOffset();
                    String day = format.format(Long.valueOf(System.currentTimeMillis()));

                    // The store records the weekday name and until value for this campaign before
                    // the message is closed.
                    messageStore.updateUnavailableTime(campaignId, day, until);

                    InAppMessageManager.InstanceHolder.INSTANCE.handleClose(InAppMessageAction.ON_CLICK_FROM_CLOSE_BUTTON);
                } else {
                    // Unknown types are only logged; afterClickAction and the dispatcher post
                    // below still run.
                    AbxLog.d("messageViewFactory: unknown button action '" + actionType + "'", true);
                }

                if (afterClickAction != null) {
                    afterClickAction.run();
                }

                // The last argument is true for the four action types that close the message, and
                // false for "weblink" and unknown types.
                EventDispatcher.SingletonHolder.instance.postAction(actionId, actionType, actionUrl,
                        "close".equals(actionType) ||
                                "deeplink_and_close".equals(actionType) ||
                                "weblink_and_close".equals(actionType) ||
                                "dont_show_me_today_and_close".equals(actionType));

            } catch (NullPointerException exception) {
                // Only NullPointerException is caught and logged; any other runtime exception from
                // the actions leaves onClick.
                AbxLog.d("NullPointerException in inAppMessage click action : " + exception.toString(), true);
            }
        }
    }
}
