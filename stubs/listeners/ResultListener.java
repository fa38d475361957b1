// Stand-in for Play Games' logging completion listener, under the name BillingSignInHandler uses.
package listeners;

public final class ResultListener extends results.ResultLogger {
    public ResultListener(int variant) {
        super(variant);
    }
}
