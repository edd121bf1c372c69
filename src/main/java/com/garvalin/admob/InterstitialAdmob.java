/*
 * Loads a full-screen AdMob interstitial and shows it as soon as it arrives. The constructor
 * installs a listener and loadInterstitial sends a plain request. The listener's onAdLoaded then
 * calls showInterstitial, so callers only need to load. Failures are logged and shown in a short
 * toast with a readable reason.
 */
package com.garvalin.admob;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAdmob {

    private InterstitialAd interstitialAd;

    public InterstitialAdmob(final Context ctx, String unitId) {
        interstitialAd = new InterstitialAd(ctx);

        // Insert the Ad Unit ID
        interstitialAd.setAdUnitId(unitId);

        interstitialAd.setAdListener(new AdListener() {
                                         @Override
                                         public void onAdLoaded() {
                                             Log.i("InterStitialAd",
                                                     "onAdLoaded");
                                             // Showing here makes the ad appear on load without
                                             // any further call from the caller.
                                             showInterstitial();
                                         }

                                         @Override
                                         public void onAdFailedToLoad(int errorCode) {
                                             String message = String.format("onAdFailedToLoad (%s)", getErrorReason(errorCode));
                                             Log.d("InterStitialAd", message);
                                             // The toast uses the context passed to the
                                             // constructor, which is captured as final for this
                                             // anonymous class.
                                             Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
                                         }
                                     }
        );
    }

    public void loadInterstitial(boolean anyadir_inmobi, boolean anyadir_mm) {

        // Create ad request
        AdRequest.Builder requestbuilder = new AdRequest.Builder();
        // The request carries no test device or other options.
        AdRequest adRequest = requestbuilder.build();


        // Begin loading your interstitial
        interstitialAd.loadAd(adRequest);
    }

    public void showInterstitial() {
        // Show the ad if it's ready
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            Log.e("Interstital",
                    "Interstitial ad was not ready to be shown.");
        }
    }

    private String getErrorReason(int errorCode) {
        // Codes outside the four handled cases keep this empty default, so the message reads
        // "onAdFailedToLoad ()".
        String errorReason = "";
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorReason = "Internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorReason = "Invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorReason = "Network Error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorReason = "No fill";
                break;
        }
        return errorReason;
    }

}
