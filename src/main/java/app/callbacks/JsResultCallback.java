/*
 * Receives the value of a JavaScript evaluation run in the activity's WebView, tagged with a code
 * chosen by ActivityTask. Every code casts the value to String; codes 0 to 3 also read
 * MainActivity.state. A value that is not a String would throw ClassCastException.
 */
package app.callbacks;

import android.webkit.ValueCallback;

import com.elnonor.brix.MainActivity;

public final class JsResultCallback implements ValueCallback {
   public final int code;

   public JsResultCallback(int code) {
      this.code = code;
   }

   @Override
   public void onReceiveValue(Object value) {
      String result;
      switch (this.code) {
         case 0:
         case 1:
         case 2:
         case 3:
            result = (String)value;
            int state = MainActivity.state;
            break;
         case 4:
            result = (String)value;
            break;
         case 5:
            result = (String)value;
            break;
         case 6:
            result = (String)value;
            break;
         case 7:
            result = (String)value;
            break;
         case 8:
            result = (String)value;
            break;
         case 9:
            result = (String)value;
            break;
         default:
            result = (String)value;
      }

   }
}
