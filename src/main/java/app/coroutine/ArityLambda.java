/*
 * Continuation base that also reports a fixed parameter count, set once at construction. toString
 * uses the continuation's own rendering while a completion exists; otherwise it renders the lambda
 * text, which is checked to be non-null.
 */
package app.coroutine;

import lambdas.LambdaStrings;
import lambdas.ReflectionSupport;

import checks.NullChecks;

public abstract class ArityLambda extends ContextContinuation implements lambdas.HasArity {
    public final int arity;

    public ArityLambda(int arity, coroutine.Resumable completion) {
        super(completion);
        this.arity = arity;
    }

    @Override // lambdas.HasArity
    public final int getArity() {
        return this.arity;
    }

    @Override
    public final String toString() {
        if (completion != null) {
            return super.toString();
        }
        ReflectionSupport.FACTORY.getClass();
        String rendered = LambdaStrings.render(this);
        NullChecks.checkExpressionNotNull("renderLambdaToString(this)", rendered);
        return rendered;
    }
}
