/*
 * An observer that passes the component it receives to one of four SelvedexApi callbacks. The
 * variant fixed at construction picks the callback, and the component is cast to the type that
 * callback expects.
 */
package dispatch;

import android.content.Context;

import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.controller.SelvedexApi;
import io.selvedex.sdk.lifecycle.ActionHistoryStore;
import io.selvedex.sdk.lifecycle.ActivityRouter;
import io.selvedex.sdk.lifecycle.LaunchState;

/**
 * Hands a component to the active state: 0 the context, 1 the router, 2 the lifecycle store,
 * 3 the launch state.
 */
public final class ApiConsumer implements IObserver<Object> {
    public final SelvedexApi api;
    public final int variant;

    public ApiConsumer(SelvedexApi api, int variant) {
        this.api = api;
        this.variant = variant;
    }

    @Override
    public void update(Object component) {
        switch (variant) {
            case 0:
                SelvedexApi.onContextReady(api, (Context) component);
                break;
            case 1:
                SelvedexApi.onRouterReady(api, (ActivityRouter) component);
                break;
            case 2:
                SelvedexApi.onHistoryStoreReady(api, (ActionHistoryStore) component);
                break;
            // Every variant other than 0, 1 and 2 lands here, so 3 and 7 alike treat the component
            // as a LaunchState. A component of another type makes the cast throw
            // ClassCastException.
            default:
                SelvedexApi.onLaunchStateReady(api, (LaunchState) component);
        }
    }
}
