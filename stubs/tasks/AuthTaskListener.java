// Stand-in for Google Play services' OnCompleteListener, under the name BillingSignInHandler uses.
package tasks;

public interface AuthTaskListener {
    void onAuthTaskComplete(PendingTask task);
}
