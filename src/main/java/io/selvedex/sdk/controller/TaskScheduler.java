package io.selvedex.sdk.controller;

/**
 * Runs a task of the controller's by its name.
 */
public interface TaskScheduler {
    /**
     * Tasks are named by text, so the name must match one the implementation knows.
     */
    void schedule(String taskName);
}
