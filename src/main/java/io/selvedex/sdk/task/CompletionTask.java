package io.selvedex.sdk.task;

import io.selvedex.sdk.config2.ApiOptions;
import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.Empty;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.data2.RepositoryImpl;

/**
 * Sends the buffered events and ignores the outcome.
 */
public class CompletionTask {
  public ApiOptions manager;
  public Completion<Result<Empty>> completion;

  public CompletionTask(ApiOptions manager) {
    this.manager = manager;
    // The completion does nothing, so a failed send is not reported to the caller.
    this.completion = CompletionTask::handleResult;
  }

  public Void execute() {
    ((RepositoryImpl) manager).flushBufferedEvents(completion);
    return null;
  }

  public static void handleResult(Result pojo) {
  }
}
