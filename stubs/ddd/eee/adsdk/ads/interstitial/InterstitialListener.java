// Stand-in for the ad SDK's interstitial callback interface (the real SDK is not served by any
// registry).
package ddd.eee.adsdk.ads.interstitial;

public interface InterstitialListener {
    void onAdShown();

    void onAdFailed(int reason);

    void onAdClosed(boolean click);

    void onAdClicked();
}
