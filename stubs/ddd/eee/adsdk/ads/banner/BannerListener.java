// Stand-in for the ad SDK's banner callback interface (the real SDK is not served by any registry).
package ddd.eee.adsdk.ads.banner;

public interface BannerListener {
    void onAdShown();

    void onAdClicked();

    void onAdClosed();
}
