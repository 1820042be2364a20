// Stand-in for the nend ad SDK's interstitial (outside ad service, not rebuilt): loading does
// nothing and showing reports no click.
package net.nend.android;

import android.app.Activity;
import android.content.Context;

public class NendAdInterstitial {

    public enum NendAdInterstitialClickType { CLOSE }

    public interface OnClickListener {
        void onClick(NendAdInterstitialClickType type);
    }

    public static void loadAd(Context context, String apiKey, int spotId) {
    }

    public static void showAd(Activity activity, OnClickListener listener) {
    }
}
