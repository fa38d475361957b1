// Stand-in for Play Billing's event builder.
package billingevents;

import billing.BillingResult;

public class LogFactory {
    public static Object createEvent(int reason, int operation, BillingResult result) {
        return "operation " + operation + " failed (" + reason + "): " + result.responseCode + " " + result.debugMessage;
    }
}
