package io.selvedex.sdk.identifier;

import io.selvedex.sdk.core.PingManager;
import io.selvedex.sdk.core.SessionBuffer;

/**
 * Starts the components that run on timers once the SDK is initialized, and stops them.
 */
public class ComponentStarter {
    public final PingManager pingManager;
    public final SessionBuffer sessionBuffer;

    public ComponentStarter(PingManager pingManager, SessionBuffer sessionBuffer) {
        this.pingManager = pingManager;
        this.sessionBuffer = sessionBuffer;
    }

    /**
     * Starts only the ping timer, while stopTimers also stops the session buffer's timer.
     */
    public void start() {
        pingManager.startPing();
    }

    public void stopTimers() {
        pingManager.stopTimers();
        sessionBuffer.stopTimer();
    }
}
