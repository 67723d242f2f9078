// Stand-in for the ad SDK's banner view. With no ad server, a load shows a plain placeholder box
// after the current call returns, then calls the listener's onAdLoaded(). A paused banner holds
// its load until it resumes; a destroyed one drops it.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private boolean loading, paused, destroyed;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The plain box that stands for an ad, here and in InterstitialAd. */
    static TextView placeholder(Context context) {
        TextView box = new TextView(context);
        box.setText("Ad");
        box.setGravity(Gravity.CENTER);
        box.setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
        box.setBackgroundColor(Color.LTGRAY);
        box.setTextColor(Color.BLACK);
        return box;
    }

    public void loadAd(AdRequest request) {
        // Unlike the SDK's banner, which throws IllegalStateException when the ad size or unit id
        // is unset, this load checks nothing and ignores the request.
        loading = true;
        handler.post(this::deliver);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    private void deliver() {
        if (!loading || paused || destroyed) {
            return;
        }
        loading = false;
        removeAllViews();
        addView(placeholder(getContext()));
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    public void resume() {
        paused = false;
        handler.post(this::deliver);
    }

    public void pause() {
        paused = true;
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
