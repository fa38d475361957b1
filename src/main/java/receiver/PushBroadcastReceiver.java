package receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.controller.PushHandler;
import io.selvedex.sdk.controller.SdkController;
import io.selvedex.sdk.push.PushController;
import io.selvedex.sdk.remote.RemotePushModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the SDK's pushes: a message (com.google.android.fcm.intent.RECEIVE) becomes a
 * notification that opens the app with the push's extras; an opened push is reported.
 */
public class PushBroadcastReceiver extends BroadcastReceiver {
    public static final String RECEIVE = "com.google.android.fcm.intent.RECEIVE";
    public static final String CHANNEL = "selvedex_push";

    @Override
    public void onReceive(Context context, Intent intent) {
        PushHandler handler = PushController.getInstance().controller;
        Bundle extras = intent.getExtras();
        if (handler == null || extras == null) {
            AbxLog.w("push dropped: SDK not started or no data", true);
            return;
        }
        if (RECEIVE.equals(intent.getAction())) {
            show(context, handler, extras);
            return;
        }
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
        if (!handler.checkPushAvailable() || PushController.getInstance().deletePushEvent(push.notificationId)) {
            AbxLog.d("push not shown: " + push.notificationId, true);
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (open == null) {
            open = new Intent();
        }
        open.putExtras(extras);
        PendingIntent content = PendingIntent.getActivity(context, push.notificationId, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(context, CHANNEL)
                .setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(push.title)
                .setContentText(push.body)
                .setContentIntent(content)
                .setAutoCancel(true)
                .build();
        manager.notify(push.notificationId, notification);
        handler.scheduler.insertOrReplacePushEvent(push.title, push.body, push.notificationId, System.currentTimeMillis(), 0);
        ((SdkController) handler.controller).submit(SdkController.Command.INSERT_PUSH_DATA, extras.getString("abx:gf:fcm"));
    }
}
