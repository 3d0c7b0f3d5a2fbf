/* Stand-in for the ad service's SDK (not served): it "loads" a local test ad at once and shows it, so the
 * app's loaded-ad code runs. No network, no real ads. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
