// Stand-in for Kotlin's EmptyCoroutineContext: holds no element.
package coroutine;

public final class EmptyContext implements TaskContext {
    public static final EmptyContext INSTANCE = new EmptyContext();

    @Override
    public ContextElement get(Object key) {
        return null;
    }
}
