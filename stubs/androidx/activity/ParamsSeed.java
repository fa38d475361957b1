// Stand-in for the type R8 left where Play Billing cast a SkuDetails; no such value is ever passed.
package androidx.activity;

public final class ParamsSeed {
    public static void require(Object value) {
    }
}
