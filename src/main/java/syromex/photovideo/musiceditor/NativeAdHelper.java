package syromex.photovideo.musiceditor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

public class NativeAdHelper {

    /**
     * Static, so each load replaces the previous ad and view.
     */
    public static NativeAd nativeAd;
    public static LinearLayout adView;

    public static void loadNativeAd(final LinearLayout container, final Context context) {
        nativeAd = new NativeAd(context, context.getResources().getString(R.string.fbnative));
        nativeAd.setAdListener(new AdListener() {

            // Errors are ignored; the container is left as it was.
            @Override
            public void onError(Ad ad, AdError error) {


            }

            // Each successful load appends a new ad view to the container.
            @Override
            public void onAdLoaded(Ad ad) {
                // The views are filled from the ad that loaded, not a newer one still loading.
                NativeAd nativeAd = (NativeAd) ad;
                // Inflate Native Ad into Container
                adView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.native_ad_layout, container, false);

                container.addView(adView);
                ImageView adIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
                TextView adTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                MediaView adMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
                TextView adSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
                TextView adBody = (TextView) adView.findViewById(R.id.native_ad_body);

                Button adButton  = (Button) adView.findViewById(R.id.native_ad_call_to_action);
                // Setting the Text
                adTitle.setText(nativeAd.getAdTitle());
                adSocialContext.setText(nativeAd.getAdSocialContext());
                adBody.setText(nativeAd.getAdBody());
                adButton.setText(nativeAd.getAdCallToAction());

                // Downloading and setting the ad icon.
                NativeAd.Image adIconImage = nativeAd.getAdIcon();
                NativeAd.downloadAndDisplayImage(adIconImage, adIcon);

                // Download and setting the cover image.
                adMedia.setNativeAd(nativeAd);

                LinearLayout adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
                // The AdChoices view goes into its own container inside the inflated layout.
                AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
                adChoicesContainer.addView(adChoicesView);

                // Register the Title and CTA button to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(adTitle);
                clickableViews.add(adButton);
                // Registered on the container, but only the title and the call-to-action button
                // respond to clicks.
                nativeAd.registerViewForInteraction(container, clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });

        // Loading starts after the listener is set, so onAdLoaded and onError are in place.
        nativeAd.loadAd();
    }
}
