// Stand-in for Play Billing's event builder, under the name the query paths use.
package events;

import billing.StoreResult;

public final class BillingEvents extends billingevents.LogFactory {
    public static Object failure(int reason, int operation, StoreResult result) {
        return createEvent(reason, operation, result);
    }
}
