// Stand-in for the Zucks ad SDK's interstitial listener (outside ad service, not rebuilt).
package net.zucks.listener;

public interface AdInterstitialListener {
    void onLoadFailure(Exception error);

    void onReceiveAd();

    void onShowFailure(Exception error);

    void onShowAd();

    void onCloseAd();

    void onTapAd();

    void onCancelDisplayRate();
}
