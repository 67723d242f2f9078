// Stand-in for the ad SDK's full screen ad. With no ad server, a load delivers a placeholder after
// the current call returns and calls the listener's onAdLoaded(); show() shows it as a plain
// full-screen box that Back closes.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private final Context context;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    /** There is no ad server to send the unit id to. */
    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        // The SDK throws IllegalStateException if no unit id was set before loadAd; this stub
        // loads anyway and ignores the request.
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /** Shows the loaded ad. */
    public void show() {
        if (loaded) {
            loaded = false;
            Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.setContentView(AdView.placeholder(context));
            dialog.show();
        }
    }
}
