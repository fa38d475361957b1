/*
 * Turns push broadcasts into system notifications and reports opened pushes to the SDK's push
 * handler, taken from the PushController singleton on each broadcast. A receive broadcast must
 * pass the filters in show before post builds the notification, possibly on a worker thread, while
 * show records the push and queues its payload. Any other action counts as an open and forwards
 * the parsed payload.
 */
package receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.controller.PushHandler;
import io.selvedex.sdk.controller.SdkController;
import io.selvedex.sdk.core.SdkContext;
import io.selvedex.sdk.data.DataKey;
import io.selvedex.sdk.data2.DataRegistry;
import io.selvedex.sdk.push.PushController;
import io.selvedex.sdk.remote.RemotePushModel;
import io.selvedex.sdk.utils.HttpConnectionUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the SDK's pushes: a message (com.google.android.fcm.intent.RECEIVE) that carries the
 * SDK's payload becomes a notification that opens the app with the push's extras; an opened push
 * is reported.
 */
public class PushBroadcastReceiver extends BroadcastReceiver {
    public static final String RECEIVE = "com.google.android.fcm.intent.RECEIVE";
    public static final String CHANNEL = "selvedex_push";
    /**
     * One worker downloads pictures for one push at a time, keeping network work off the broadcast
     * thread.
     */
    private static final ExecutorService IMAGES = Executors.newSingleThreadExecutor();

    @Override
    public void onReceive(Context context, Intent intent) {
        PushHandler handler = PushController.getInstance().controller;
        Bundle extras = intent.getExtras();
        // A null handler means the SDK has not started; both kinds of broadcast are dropped then.
        if (handler == null || extras == null) {
            AbxLog.w("push dropped: SDK not started or no data", true);
            return;
        }
        if (RECEIVE.equals(intent.getAction())) {
            show(context, handler, extras);
            return;
        }
        // Reached for any action other than receive; a missing payload is ignored and bad JSON is
        // only logged.
        String payload = extras.getString("abx:gf:fcm");
        if (payload != null) {
            try {
                handler.onPushOpened(new JSONObject(payload));
            } catch (JSONException e) {
                AbxLog.w(e, true);
            }
        }
    }

    private void show(Context context, PushHandler handler, Bundle extras) {
        RemotePushModel push = new RemotePushModel(context, extras);
        if (!push.isAvailable()) {
            AbxLog.d("push ignored: not the SDK's", true);
            return;
        }
        // When deletePushEvent returns true for this id the push is dropped; it is only called
        // once checkPushAvailable passes, because || stops at the first true.
        if (!handler.checkPushAvailable() || PushController.getInstance().deletePushEvent(push.notificationId)) {
            AbxLog.d("push not shown: " + push.notificationId, true);
            return;
        }
        // genWhileRun lets the push show even while the app is in the foreground.
        if (!push.genWhileRun && ((SdkContext) handler.sdkContext).sessionState.inForeground.get()) {
            AbxLog.d("push not shown while the app runs: " + push.notificationId, true);
            return;
        }
        // post may return before the notification appears, since downloads run on the worker; the
        // event is recorded with the current time right away.
        post(context, handler, push, extras);
        handler.scheduler.insertOrReplacePushEvent(push.title, push.body, push.notificationId, System.currentTimeMillis(), 0);
        ((SdkController) handler.controller).submit(SdkController.Command.INSERT_PUSH_DATA, extras.getString("abx:gf:fcm"));
    }

    /**
     * Posts the push as a notification that opens the app with the extras and the deep link. The
     * style, sound and vibration come from the push, the icons, colour, priority and visibility
     * from the stored settings. Pictures given by URL are fetched off the calling thread first.
     */
    public static void post(Context context, PushHandler handler, RemotePushModel push, Bundle extras) {
        // Both URLs must be non-null; with neither set the notification is built on the calling
        // thread.
        if (push.imageUrl.isEmpty() && push.largeIconUrl.isEmpty()) {
            notify(context, handler, push, extras, null, null);
        } else {
            // A failed download yields null, so the notification still goes out with a resource
            // icon or the big-text style.
            IMAGES.execute(() -> notify(context, handler, push, extras,
                    push.imageUrl.isEmpty() ? null : HttpConnectionUtils.getBitmapFromURL(push.imageUrl, 0),
                    push.largeIconUrl.isEmpty() ? null : HttpConnectionUtils.getBitmapFromURL(push.largeIconUrl, 0)));
        }
    }

    private static void notify(Context context, PushHandler handler, RemotePushModel push, Bundle extras, Bitmap picture, Bitmap largeIcon) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created on each push so it exists before notify; an existing channel
        // keeps its importance.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // An app without a launch activity gets an empty intent, which still carries the extras.
        if (open == null) {
            open = new Intent();
        }
        open.putExtras(extras);
        if (!push.deeplinkUrl.isEmpty()) {
            open.setData(Uri.parse(push.deeplinkUrl));
        }
        // The notification id is the request code, so pushes with different ids keep separate
        // pending intents, while the same id replaces the earlier extras through
        // FLAG_UPDATE_CURRENT.
        PendingIntent content = PendingIntent.getActivity(context, push.notificationId, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        DataRegistry settings = handler.getDataRegistry();
        int smallIcon = drawable(context, settings.getString(DataKey.STRING_PUSH_DB_SMALL_ICON_NAME, null));
        // Icon fallback: the named drawable, then the app icon, then a platform info icon.
        if (smallIcon == 0) {
            smallIcon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.ic_dialog_info;
        }
        int largeIconId = drawable(context, handler.scheduler.getLargeIconValue());
        // A downloaded large icon wins over the stored resource name.
        if (largeIcon == null && largeIconId != 0) {
            largeIcon = BitmapFactory.decodeResource(context.getResources(), largeIconId);
        }
        Notification.Builder builder = new Notification.Builder(context, CHANNEL)
                .setSmallIcon(smallIcon)
                .setLargeIcon(largeIcon)
                .setContentTitle(push.title)
                .setContentText(push.body)
                .setContentIntent(content)
                .setDefaults((push.genSound ? Notification.DEFAULT_SOUND : 0) | (push.genVibe ? Notification.DEFAULT_VIBRATE : 0))
                .setPriority((int) settings.getLong(DataKey.LONG_PUSH_DB_PRIORITY, Notification.PRIORITY_DEFAULT))
                .setVisibility((int) settings.getLong(DataKey.LONG_PUSH_DB_VISIBILITY, Notification.VISIBILITY_PRIVATE))
                .setAutoCancel(true);
        long argb = settings.getLong(DataKey.LONG_PUSH_DB_ARGB, -1L);
        // -1 marks a colour that was never set.
        if (argb != -1L) {
            builder.setColor((int) argb);
        }
        String bigTitle = push.bigTextTitle.isEmpty() ? push.title : push.bigTextTitle;
        // A picture takes the big-picture style even when big text is present; its summary falls
        // back to the body, while the big-text style uses the summary as given.
        if (picture != null) {
            builder.setStyle(new Notification.BigPictureStyle().bigPicture(picture)
                    .setBigContentTitle(bigTitle)
                    .setSummaryText(push.summaryText.isEmpty() ? push.body : push.summaryText));
        } else if (!push.bigTextBody.isEmpty()) {
            builder.setStyle(new Notification.BigTextStyle().bigText(push.bigTextBody)
                    .setBigContentTitle(bigTitle)
                    .setSummaryText(push.summaryText));
        }
        // Posting under the same id replaces an earlier notification with that id.
        manager.notify(push.notificationId, builder.build());
    }

    /** The drawable of that name in the app, or 0. */
    private static int drawable(Context context, String name) {
        // getIdentifier returns 0 when no such drawable exists, the same as the null and empty
        // case.
        return name == null || name.isEmpty() ? 0 : context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
