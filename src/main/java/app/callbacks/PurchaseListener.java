/*
 * Handles completions tied to Play Games sign-in and in-app billing, with behavior chosen by mode
 * and by the text given at construction. After a successful authentication check, mode 0 loads a
 * leaderboard picked by text "0", "1" or "2" and then calls the games client, while any other mode
 * passes the text to an SDK client call built from iq. onPurchasesUpdated is called from
 * TextTask's purchase query. It posts an ActivityTask to the WebView, chosen by whether any
 * purchases came back and whether text is "0".
 */
package app.callbacks;

import android.app.Application;
import android.util.Log;
import android.view.View;

import com.elnonor.brix.MainActivity;
import com.elnonor.brix.R;
import com.google.android.gms.internal.ads.go1;
import com.google.android.gms.internal.ads.iq;
import com.google.android.gms.internal.ads.n0_2;

import auth.AuthResult;
import billing.StoreResult;
import clients.ClientCaller;
import games.GamesClients;
import games.signin.PlayGamesSdk;
import games.signin.SdkInstanceProvider;
import results.ResultLogger;
import runtime.Checks;
import tasks.CallbackExecutor;
import tasks.CallbackExecutors;
import tasks.CompleteListener;
import tasks.ListenerEntry;
import tasks.Operation;
import tasks.OperationImpl;
import util.Holder;

import java.util.Collection;
import java.util.List;

public final class PurchaseListener implements CompleteListener {
   /**
    * 0 selects the leaderboard branch. Any other value, such as 1 from the two-argument
    * constructor or 2 from TextTask, selects the SDK call branch.
    */
   public final int mode;
   public final String text;
   public final MainActivity activity;

   public PurchaseListener(int mode, MainActivity activity, String text) {
      this.mode = mode;
      this.text = text;
      this.activity = activity;
   }

   public PurchaseListener(MainActivity activity, String text) {
      this.mode = 1;
      this.activity = activity;
      this.text = text;
   }

   @Override
   public void onAuthTaskComplete(Operation task) {
      MainActivity activity = this.activity;
      String text = this.text;
      switch (this.mode) {
         case 0:
            Checks.checkParameter("$text", text);
            Checks.checkParameter("this$0", activity);
            Checks.checkParameter("isAuthenticatedTask", task);
            // Nothing happens unless the task succeeded and its AuthResult reports authenticated;
            // the result is read only after isSuccessful is true.
            if (task.isSuccessful() && ((AuthResult)task.getResult()).authenticated) {
               // Text "0", "1" and "2" pick a leaderboard id, LeaderboardCallback codes 1, 2 and
               // 3, and ResultTask codes 1, 0 and 2. Any other text skips the leaderboard but
               // still makes the games client call below.
               switch (text) {
                  case "0": {
                     int state = MainActivity.state;
                     Holder client = GamesClients.leaderboardsClient();
                     String leaderboardId = activity.getString(R.string.leaderboard_noraml);
                     Operation leaderboardTask = ((ClientCaller)client.value).call(new go1(leaderboardId, -1, -1));
                     LeaderboardCallback leaderboardCallback = new LeaderboardCallback(activity, 1);
                     ResultTask resultTask = new ResultTask(leaderboardCallback, 1);
                     OperationImpl operation = (OperationImpl)leaderboardTask;
                     CallbackExecutor executor = CallbackExecutors.MAIN;
                     // The ResultTask listener is queued on the operation with the main-thread
                     // executor and then dispatched through flushListeners.
                     ListenerEntry entry = new ListenerEntry(executor, resultTask);
                     operation.listenerQueue.add(entry);
                     operation.flushListeners();
                     break;
                  }
                  case "1": {
                     int state = MainActivity.state;
                     Holder client = GamesClients.leaderboardsClient();
                     String leaderboardId = activity.getString(R.string.leaderboard_hard);
                     Operation leaderboardTask = ((ClientCaller)client.value).call(new go1(leaderboardId, -1, -1));
                     LeaderboardCallback leaderboardCallback = new LeaderboardCallback(activity, 2);
                     ResultTask resultTask = new ResultTask(leaderboardCallback, 0);
                     OperationImpl operation = (OperationImpl)leaderboardTask;
                     CallbackExecutor executor = CallbackExecutors.MAIN;
                     ListenerEntry entry = new ListenerEntry(executor, resultTask);
                     operation.listenerQueue.add(entry);
                     operation.flushListeners();
                     break;
                  }
                  case "2": {
                     int state = MainActivity.state;
                     Holder client = GamesClients.leaderboardsClient();
                     String leaderboardId = activity.getString(R.string.leaderboard_stack);
                     Operation leaderboardTask = ((ClientCaller)client.value).call(new go1(leaderboardId, -1, -1));
                     LeaderboardCallback leaderboardCallback = new LeaderboardCallback(activity, 3);
                     ResultTask resultTask = new ResultTask(leaderboardCallback, 2);
                     OperationImpl operation = (OperationImpl)leaderboardTask;
                     CallbackExecutor executor = CallbackExecutors.MAIN;
                     ListenerEntry entry = new ListenerEntry(executor, resultTask);
                     operation.listenerQueue.add(entry);
                     operation.flushListeners();
                     break;
                  }
                  default:
                     break;
               }

               ((ClientCaller)GamesClients.gamesClient().value).call(n0_2.j).addOnCompleteListener(new ResultLogger(1));
            }
            return;
         default:
            Checks.checkParameter("this$0", activity);
            Checks.checkParameter("$text", text);
            Checks.checkParameter("isAuthenticatedTask", task);
            if (task.isSuccessful() && ((AuthResult)task.getResult()).authenticated) {
               // The SDK is checked for initialization before its Application is read and used to
               // get the client instance.
               PlayGamesSdk.checkInitialized();
               Application application = PlayGamesSdk.getApplication();
               new ClientCaller(SdkInstanceProvider.getOrCreate(application)).call(new iq(text));
            }
            return;
      }
   }

   /**
    * Only response code 0 leads to a WebView action; any other code logs the result's debug
    * message under the activity's log tag.
    */
   public void onPurchasesUpdated(StoreResult billingResult, List purchaseList) {
      String text = this.text;
      Checks.checkParameter("$text", text);
      MainActivity activity = this.activity;
      Checks.checkParameter("this$0", activity);
      Checks.checkParameter("billingResult", billingResult);
      Checks.checkParameter("purchaseList", purchaseList);
      if (billingResult.responseCode == 0) {
         ActivityTask task;
         View webView;
         // With purchases present, text "0" does nothing and other text posts action 10, which
         // calls ad1(). With no purchases, text "0" posts action 11 (ad2()) and other text posts
         // action 12 (ad0()).
         if (!((Collection)purchaseList).isEmpty()) {
            if (Checks.areEqual(text, "0")) {
               return;
            }

            // As in ActivityTask, a webView that is not yet set throws through
            // Checks.throwUninitialized instead of posting.
            webView = this.activity.webView;
            if (webView != null) {
               task = new ActivityTask(activity, 10);
               webView.post(task);
            } else {
               Checks.throwUninitialized("webView");
               throw null;
            }
         } else if (Checks.areEqual(text, "0")) {
            webView = this.activity.webView;
            if (webView != null) {
               task = new ActivityTask(activity, 11);
               webView.post(task);
            } else {
               Checks.throwUninitialized("webView");
               throw null;
            }
         } else {
            webView = this.activity.webView;
            if (webView != null) {
               task = new ActivityTask(activity, 12);
               webView.post(task);
            } else {
               Checks.throwUninitialized("webView");
               throw null;
            }
         }
      } else {
         String debugMessage = billingResult.debugMessage;
         Log.e(this.activity.logTag, debugMessage);
      }

   }
}
