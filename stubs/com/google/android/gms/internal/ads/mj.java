// Stand-in for Google Mobile Ads' interstitial: shows a plain solid screen with a close word, and
// reports shown and dismissed to the content callback.
package com.google.android.gms.internal.ads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import adloader.InterstitialAdLoader;
import adservice.AdService;
import fullscreen.ContentCallback;

public final class mj extends InterstitialAdLoader {
    public final String adUnitId;
    public final AdService c = new AdService();
    public Dialog dialog;

    public mj(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    public void show(Activity activity) {
        ContentCallback callback = c.contentCallback == null ? null : c.contentCallback.callback;
        if (dialog != null) {
            if (callback != null) {
                // A string stands in for the AdError the real callback receives.
                callback.onAdFailedToShowFullScreenContent("The ad has already been shown.");
            }
            return;
        }
        TextView close = new TextView(activity);
        close.setText("Close");
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(Color.DKGRAY);
        close.setGravity(Gravity.CENTER);
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(close);
        close.setOnClickListener(view -> dialog.dismiss());
        dialog.setOnDismissListener(d -> {
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
        dialog.show();
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
        }
    }
}
