// Stand-in for Google Play services' TaskExecutors, under the name PurchaseListener uses.
package tasks;

public final class CallbackExecutors {
    public static final CallbackExecutor MAIN = Executors.instance;
}
