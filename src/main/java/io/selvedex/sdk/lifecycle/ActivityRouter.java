/*
 * Takes an activity's intent to routeIntent, which asks ConditionUtils whether the intent is a
 * deep link. If it is, routeIntent builds a "deeplink_open" event from the URI's query parameters,
 * stores the event id, flags the intent, and passes the event to each observer. routeActivity
 * calls completeOpen with the app key only when routeIntent returns true.
 */
package io.selvedex.sdk.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.condition.ConditionUtils;
import io.selvedex.sdk.data.DataItem;
import io.selvedex.sdk.data.DataKey;
import io.selvedex.sdk.data2.DataRegistry;
import io.selvedex.sdk.eventqueue.EventRecord;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Logs a deep link that reaches the app while a session runs, with the link's parameters.
 */
public class ActivityRouter {
    public final DataRegistry registry;
    /**
     * Observers are told after the registry write and the intent flag. With the copy-on-write
     * list, an observer may register during delivery without breaking the loop.
     */
    public final List<IObserver<EventRecord>> observers = new CopyOnWriteArrayList<>();

    public ActivityRouter(DataRegistry registry) {
        this.registry = registry;
    }

    public void routeActivity(Activity activity) {
        if (activity != null && routeIntent(activity.getIntent())) {
            ConditionUtils.completeOpen(activity, registry.getString(DataKey.STRING_APPKEY, null));
        }
    }

    /** Whether the intent held a deep link that was logged. */
    public boolean routeIntent(Intent intent) {
        // The check is given the registry as well. On false the intent is left unchanged and
        // nothing is logged.
        if (!ConditionUtils.isDeeplinkIntent(intent, registry)) {
            return false;
        }
        Uri uri = intent.getData();
        // The whole URI string is parsed, so every query parameter becomes an event property after
        // parseValueWithDataType applies its PREFIX handling.
        Map<String, Object> parameters = ConditionUtils.getQueryParameters(uri.toString());
        EventRecord deeplink = new EventRecord("abx", "deeplink_open",
                CommonUtils.parseValueWithDataType(parameters, CommonUtils.FixType.PREFIX), 0L, 0L);
        // Uses the same priority 5 and flag arguments that LaunchState uses when it stores its
        // ids.
        registry.putUnit(new DataItem(DataKey.STRING_LAST_DEEPLINK_ID, deeplink.eventId, 5, ActivityRouter.class.getName(), true));
        // The DEEPLINK_DONE extra is written into the intent object itself, so it stays on that
        // intent after this call.
        intent.putExtra(ConditionUtils.DEEPLINK_DONE, true);
        for (IObserver<EventRecord> observer : observers) {
            observer.update(deeplink);
        }
        return true;
    }
}
