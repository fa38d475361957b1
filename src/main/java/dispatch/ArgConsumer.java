package dispatch;

import android.app.Activity;
import android.content.Context;

import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.config2.ApiOptions;
import io.selvedex.sdk.controller.SelvedexApi;
import io.selvedex.sdk.data.DataItem;
import io.selvedex.sdk.data2.DataRegistry;
import io.selvedex.sdk.lifecycle.LaunchState;

/**
 * Runs an active-state step with its argument on a component: 1 stores an item in the
 * registry, 2 handles a launch, 3 sends the stored events.
 */
public final class ArgConsumer implements IObserver<Object> {
    public final int variant;
    public final Object argument;

    public ArgConsumer(int variant, Object argument) {
        this.variant = variant;
        this.argument = argument;
    }

    @Override
    public void update(Object component) {
        // Both the argument and the component are cast according to the variant, so each pair must
        // match it.
        switch (variant) {
            case 1:
                SelvedexApi.savePreference((DataItem) argument, (DataRegistry) component);
                break;
            case 2:
                SelvedexApi.processLaunch((Activity) argument, (LaunchState) component);
                break;
            // Any variant other than 1 or 2, 0 included, goes to startPushReceiver with the
            // options and a Context.
            default:
                SelvedexApi.startPushReceiver((ApiOptions) argument, (Context) component);
        }
    }
}
