// Stand-in for the ad SDK's banner ad (the real SDK is not served by any registry): no ads, no
// network. Each loadView returns a new, empty Space, which takes no room, for the caller to place.
package ddd.eee.adsdk.ads.banner;

import android.content.Context;
import android.view.View;
import android.widget.Space;

public class BannerAd {
    private static BannerAd instance;

    public static BannerAd getInstance(Context context) {
        if (instance == null) {
            instance = new BannerAd();
        }
        return instance;
    }

    public View loadView(Context context, BannerListener listener) {
        return new Space(context);
    }

    public void destroy() {
    }
}
