package io.selvedex.sdk.lifecycle;

import android.content.Context;

import io.selvedex.sdk.core.SdkContext;
import io.selvedex.sdk.data2.DataRegistry;

/**
 * What a launch needs from the SDK: its registry, the app context and the SDK context.
 */
public class LaunchEnvironment {
    public final DataRegistry registry;
    public final Context context;
    public final SdkContext sdkContext;

    /**
     * Holds the three references and nothing more. Nothing is built or checked here.
     */
    public LaunchEnvironment(DataRegistry registry, Context context, SdkContext sdkContext) {
        this.registry = registry;
        this.context = context;
        this.sdkContext = sdkContext;
    }
}
