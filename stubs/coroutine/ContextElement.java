// Stand-in for Kotlin's CoroutineContext.Element.
package coroutine;

public interface ContextElement {
}
