// Stand-in for Kotlin's reflection factory.
package lambdas;

public final class ReflectionSupport {
    public static final Object FACTORY = new Object();
}
