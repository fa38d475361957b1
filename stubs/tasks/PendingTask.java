// Stand-in for Google Play services' Task, under the name BillingSignInHandler uses.
package tasks;

public interface PendingTask extends Operation {
    PendingTask addListener(Object listener);
}
