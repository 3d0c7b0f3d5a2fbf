package syromex.photovideo.musiceditor;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class InterstitialAdHelper {
    /**
     * Static and shared: each call replaces the previously held ad.
     */
    static InterstitialAd interstitialAd;
    public static void loadInterstitialAd(final Context context) {
        interstitialAd = new InterstitialAd(context, context.getResources().getString(R.string.fbfull));
        interstitialAd.loadAd();
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The ad that loaded is shown as soon as it loads; on error nothing is shown.
                ((InterstitialAd) ad).show();

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
    }
}
