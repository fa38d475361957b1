// Stand-in for Kotlin's FunctionBase.
package lambdas;

public interface HasArity {
    int getArity();
}
