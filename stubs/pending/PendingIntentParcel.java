// Stand-in for Google Play services' pending-intent holder type.
package pending;

public class PendingIntentParcel {
}
