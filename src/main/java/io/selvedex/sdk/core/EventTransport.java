package io.selvedex.sdk.core;

import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.Response;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.eventqueue.EventPackage;

/**
 * Sends a package of events to the server.
 */
public interface EventTransport {
    /**
     * The outcome is reported through the completion, not returned.
     */
    void sendPackage(EventPackage eventPackage, Completion<Result<Response>> completion);
}
