// Stand-in for the ad SDK's banner ad (the real SDK is not served by any registry): no ads, no
// network. Each loadView returns a new, empty View for the caller to place.
package ddd.eee.adsdk.ads.banner;

import android.content.Context;
import android.view.View;

public class BannerAd {
    private static BannerAd instance;

    public static BannerAd getInstance(Context context) {
        if (instance == null) {
            instance = new BannerAd();
        }
        return instance;
    }

    public View loadView(Context context, BannerListener listener) {
        return new View(context);
    }

    public void destroy() {
    }
}
