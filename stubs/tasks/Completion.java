// Stand-in for Google Play services' TaskCompletionSource: the side that finishes a task.
package tasks;

public interface Completion {
    void complete(Object result);

    void fail(Exception exception);
}
