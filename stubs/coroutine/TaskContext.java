// Stand-in for Kotlin's CoroutineContext: elements by key.
package coroutine;

public interface TaskContext {
    ContextElement get(Object key);
}
