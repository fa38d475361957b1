// Stand-in for Kotlin's ContinuationInterceptor.
package coroutine;

public interface Interceptor extends ContextElement {
    int KEY = 0;
}
