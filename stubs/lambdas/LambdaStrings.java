// Stand-in for Kotlin's lambda renderer.
package lambdas;

public final class LambdaStrings {
    public static String render(HasArity lambda) {
        return "Function" + lambda.getArity() + "<" + lambda.getClass().getName() + ">";
    }
}
