/* Stand-in for the ad service's SDK (not served): it "loads" a local test ad at once and shows it, so the
 * app's loaded-ad code runs. No network, no real ads. */
package com.facebook.ads;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class InterstitialAd implements Ad {
    private final Context context;
    private InterstitialAdListener listener;
    private Dialog dialog;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** The load completes on the next pass of the main loop, as a network load would. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded(InterstitialAd.this);
                }
            }
        });
    }

    /** Shows the test ad full screen. */
    public boolean show() {
        TextView text = new TextView(context);
        text.setText("Test ad");
        text.setGravity(Gravity.CENTER);
        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(text);
        dialog.show();
        if (listener != null) {
            listener.onInterstitialDisplayed(this);
        }
        return true;
    }
}
