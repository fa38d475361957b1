/*
 * Each static method passes its arguments unchanged to the runtime.Checks method it wraps, so null
 * or failure handling is the inherited one.
 */
package checks;

/**
 * runtime.Checks under the names that BillingSignInHandler calls.
 */
public final class Checks extends runtime.Checks {
   public static void requireParam(String name, Object value) {
      checkParameter(name, value);
   }

   public static void requireExpression(String expression, Object value) {
      checkExpressionNotNull(expression, value);
   }

   public static void fail(String property) {
      throwUninitialized(property);
   }
}
