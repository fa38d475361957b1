/*
 * A timer task that sends one ping to the stored address on each run. A 200 or 201 response is
 * only logged and the schedule continues; any other code stops the owner's timers.
 */
package io.selvedex.sdk.core;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.network.PingRequest;

import java.util.TimerTask;

public class PingTask extends TimerTask {
    public final String ipPort;

    public final PingManager owner;

    /**
     * soket으로 보낼 ip/port 값
     */
    public PingTask(PingManager owner, String ipPort) {
        this.owner = owner;
        this.ipPort = ipPort;
    }

    @Override
    public void run() {
        // The message is rebuilt each run so id changes are picked up.
        PingRequest request = new PingRequest(ipPort, owner.getPingMessage());
        request.send();
        int resCode = request.responseCode;
        switch (resCode) {
            case 200:
                AbxLog.d("SKB" +":: Sending igaw_id is complete.",true);
                break;
            case 201:
                AbxLog.d("SKB" +":: Sending igaw_id is skipped.",true);
                break;
            default:
                AbxLog.d("SKB" +":: Sending igaw_id is failed.",true);
                // Calling stopTimers from inside run cancels this task and its timer, so no
                // further runs happen.
                owner.stopTimers();
                break;
        }

    }
}
