package auth;

import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.controller.InitializingState;
import io.selvedex.sdk.data2.DataRegistry;

/**
 * Stores the app key and secret key in the registry it is given.
 */
public final class AuthRequest implements IObserver<DataRegistry> {
    public final int variant;
    public final String appKey;
    public final String secretKey;

    public AuthRequest(int variant, String appKey, String secretKey) {
        this.variant = variant;
        this.appKey = appKey;
        this.secretKey = secretKey;
    }

    @Override
    public void update(DataRegistry registry) {
        // This runs for each registry it is told of and writes the same two keys into each one.
        InitializingState.addKeyValidations(appKey, secretKey, registry);
    }
}
