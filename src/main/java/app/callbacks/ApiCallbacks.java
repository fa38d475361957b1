/*
 * Implements four unrelated callback interfaces in one stateless class, and keeps five static
 * instances that are distinct objects with identical behavior. createClient builds a remote call
 * with requestOption as its call and method key 6692, then runs it through the given ApiClient.
 * handleIntentResult asks the games service for an Intent and completes the task with it, or fails
 * the task with status 4 on SecurityException. The WebView converter method always throws, and
 * getPermissions returns one shared empty array.
 */
package app.callbacks;

import android.content.Intent;
import android.os.Parcel;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.ads.q9;

import api.ApiClient;
import api.StatusException;
import client.RemoteClient;
import features.FeatureList;
import games.signin.ClientFactory;
import gamesapi.Parcels;
import gamesclient.GamesRemoteClient;
import gamesclient.GamesServiceProxy;
import remote.CallBuilder;
import remote.RemoteCall;
import status.StatusCodes;
import tasks.Completion;
import tasks.Operation;
import webview.ProviderFactory;

import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;

public final class ApiCallbacks implements ProviderFactory, FeatureList, ClientFactory, RemoteCall {
   public static final ApiCallbacks defaultInstance = new ApiCallbacks();
   public static final ApiCallbacks secondaryInstance = new ApiCallbacks();
   public static final String[] EMPTY_STRING_ARRAY = new String[0];
   public static final ApiCallbacks tertiaryInstance = new ApiCallbacks();
   public static final ApiCallbacks requestOption = new ApiCallbacks();
   public static final ApiCallbacks bypassInstance = new ApiCallbacks();

   public ApiCallbacks() {
   }

   /**
    * The variant argument is ignored, so this builds the same stateless object as the no-argument
    * constructor.
    */
   public ApiCallbacks(int variant) {
   }

   @Override
   public Operation createClient(ApiClient apiClient) {
      CallBuilder jobType = new CallBuilder();
      jobType.call = requestOption;
      jobType.methodKey = 6692;
      return apiClient.execute(0, jobType.build());
   }

   @Override
   public void handleIntentResult(Object client, Object completionSource) {
      RemoteClient fClient = (GamesRemoteClient)client;
      Completion completion = (Completion)completionSource;

      try {
         q9 service = (GamesServiceProxy)fClient.getService();
         // Sends transaction 9005 to the games service and reads a typed Intent from the reply
         // parcel, which is recycled before the task is completed.
         Parcel parcel = service.n1(service.o0(), 9005);
         Intent intent = (Intent)Parcels.readTyped(parcel, Intent.CREATOR);
         parcel.recycle();
         completion.complete(intent);
      } catch (SecurityException e) {
         // Only a SecurityException is turned into a failed task, using status code 4 with
         // StatusCodes.describe(4) as its message; other exceptions propagate to the caller.
         if (completion != null) {
            completion.fail(new StatusException(new Status(4, StatusCodes.describe(4))));
         }
      }

   }

   @Override
   public WebkitToCompatConverterBoundaryInterface getWebkitToCompatConverter() {
      throw new UnsupportedOperationException("This should never happen, if this method was called it means we're trying to reach into WebView APK code on an incompatible device. This most likely means the current method is being called too early, or is being called on start-up rather than lazily");
   }

   @Override
   public String[] getPermissions() {
      // Returns the same shared zero-length array on every call rather than a new one.
      return EMPTY_STRING_ARRAY;
   }
}
