// Stand-in for Google Play services' TaskExecutors.
package tasks;

public final class Executors {
    public static final TaskExecutor instance = new TaskExecutor();
}
