// Stand-in for the Zucks ad SDK's interstitial (outside ad service, not rebuilt): load() reports
// a failure, since there is no ad to show, and show() does nothing.
package net.zucks.view;

import android.content.Context;

import net.zucks.listener.AdInterstitialListener;

public class AdInterstitial {
    private final AdInterstitialListener listener;

    public AdInterstitial(Context context, String frameId, AdInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        listener.onLoadFailure(new Exception("no ad service"));
    }

    public void show() {
    }
}
