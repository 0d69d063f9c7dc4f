/*
 * Builds the view that an AdActivity shows for a web creative. A WebAdView is wired to the
 * listener wrapper and filled from the downloaded creative file or, failing that, from the offer's
 * url. It then sits inside a BaseAdView with a close button, and that BaseAdView forwards ad
 * events to the same listener.
 */
package cn.superads.sdk.rendering.view;

import app.ads.provider.api.Ad;
import app.ads.util.DensityUtils;
import app.events.AdListenerWrapper;
import app.render.AdActivity;
import app.render.BaseAdView;
import app.render.WebAdView;

import java.io.File;

/**
 * Shows banner, interstitial and native ads full screen in a web view.
 */
public class InterstitialActivity extends AdActivity {

    @Override
    public BaseAdView createAdView(Ad ad, File creativeFile, AdListenerWrapper listener) {
        BaseAdView view = new BaseAdView(this) {};
        WebAdView webAdView = new WebAdView(this, listener);
        // A downloaded creative is laid out at the interstitial size that DensityUtils works out
        // for this activity. With no file, the web view fetches the offer's creative url itself.
        if (creativeFile != null) {
            int[] size = DensityUtils.getInterstitialSize(this);
            webAdView.loadCreative(creativeFile, size[0], size[1]);
        } else {
            webAdView.webView.loadUrl(ad.offer.creativeUrl);
        }
        view.addView(webAdView);
        // The close button is added as a direct child of the ad view, next to the web view.
        addCloseButton(view, listener);
        view.setAdEventExecutor(listener);
        return view;
    }
}
