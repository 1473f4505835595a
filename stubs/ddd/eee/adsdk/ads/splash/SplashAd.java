// Stand-in for the ad SDK's splash ad (the real SDK is not served by any registry): no ads, no
// network; every call does nothing.
package ddd.eee.adsdk.ads.splash;

import android.content.Context;

public class SplashAd {
    private static SplashAd instance;

    public static SplashAd getInstance(Context context) {
        if (instance == null) {
            instance = new SplashAd();
        }
        return instance;
    }

    public void show() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void stop() {
    }

    public void destroy() {
    }
}
