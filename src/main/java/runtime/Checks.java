/*
 * Static checks that throw NullPointerException with a message naming the null parameter or
 * expression, or IllegalStateException for a property read before it was set.
 */
package runtime;

/**
 * The app's null and state checks, as the Kotlin compiler emits them.
 */
public class Checks {
   public static void checkParameter(String name, Object value) {
      if (value == null) {
         throw new NullPointerException("Parameter specified as non-null is null: parameter " + name);
      }
   }

   public static void checkExpressionNotNull(String expression, Object value) {
      if (value == null) {
         throw new NullPointerException(expression + " must not be null");
      }
   }

   public static void checkNotNull(Object value) {
      if (value == null) {
         throw new NullPointerException();
      }
   }

   public static void throwUninitialized(String property) {
      throw new IllegalStateException("lateinit property " + property + " has not been initialized");
   }

   /**
    * Null-safe equality: two nulls are equal, otherwise the first value's equals decides.
    */
   public static boolean areEqual(Object first, Object second) {
      return first == null ? second == null : first.equals(second);
   }
}
