/*
 * Asks NotificationManager whether the app may post notifications and stores the answer under
 * BOOLEAN_IS_PUSH_ENABLE_OS in the repository's preferences. It casts options to RepositoryImpl,
 * so any other ApiOptions throws ClassCastException.
 */
package io.selvedex.sdk.task;

import android.app.NotificationManager;
import android.content.Context;

import io.selvedex.sdk.config2.ApiOptions;
import io.selvedex.sdk.data.DataItem;
import io.selvedex.sdk.data.DataKey;
import io.selvedex.sdk.data2.RepositoryImpl;

/**
 * Records whether the system lets the app post notifications, when the SDK becomes active.
 */
public class PushRegistrar {
    public final ApiOptions options;

    public PushRegistrar(ApiOptions options) {
        this.options = options;
    }

    public void register() {
        RepositoryImpl repository = (RepositoryImpl) options;
        NotificationManager manager = (NotificationManager) repository.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // If there is no NotificationManager, the value is stored as false.
        boolean enabled = manager != null && manager.areNotificationsEnabled();
        repository.preferences.putUnit(new DataItem(DataKey.BOOLEAN_IS_PUSH_ENABLE_OS, enabled, 5, PushRegistrar.class.getName(), true));
    }
}
