// Stand-in for Google Play services' TaskExecutors.MAIN_THREAD type.
package tasks;

public final class TaskExecutor extends CallbackExecutor {
}
