// Stand-in for the ad SDK's interstitial ad (the real SDK is not served by any registry): no ads,
// no network. It never has an ad ready, so show reports a failure to the listener.
package ddd.eee.adsdk.ads.interstitial;

import android.content.Context;

public class InterstitialAd {
    private static InterstitialAd instance;

    public static InterstitialAd getInstance(Context context) {
        if (instance == null) {
            instance = new InterstitialAd();
        }
        return instance;
    }

    public void setMode(int mode) {
    }

    public void setGravity(int gravity) {
    }

    public void show(Context context, InterstitialListener listener) {
        listener.onAdFailed(0);
    }

    public boolean isReady() {
        return false;
    }

    public void preload() {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }

    public void release() {
    }
}
