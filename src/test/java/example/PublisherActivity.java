/*
 * Initialises the SDK in onCreate and chains two ads. The interstitial loader gets a ShowOnLoad
 * listener that shows the ad once it loads and, when the ad closes, starts loading the rewarded
 * video. The rewarded video's own listener shows it and has nothing after it. Each callback prints
 * the loader's ad type.
 */
package example;

import app.ad.model.AdFormat;
import app.render.AdLoader;

import android.app.Activity;
import android.os.Bundle;

import cn.superads.sdk.providers.SuperAds;
import cn.superads.sdk.providers.models.AdRequest;
import cn.superads.sdk.rendering.view.AdListener;
import cn.superads.sdk.rendering.view.InterstitialActivity;
import cn.superads.sdk.rendering.view.VideoActivityMediaPlayer;

/**
 * A publisher's activity: shows an interstitial as soon as it loads, then a rewarded video.
 */
public class PublisherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SuperAds.init(this, "123", "app-1");

        // Declared final so the anonymous Runnable below can capture it; the trailing {} makes an
        // anonymous subclass of AdLoader.
        final AdLoader<VideoActivityMediaPlayer> rewarded =
                new AdLoader<VideoActivityMediaPlayer>(this, VideoActivityMediaPlayer.class, AdFormat.REWARDED_VIDEO) {};
        AdLoader<InterstitialActivity> interstitial =
                new AdLoader<InterstitialActivity>(this, InterstitialActivity.class, AdFormat.INTERSTITIAL) {};
        interstitial.loadAd(new AdRequest("interstitial-1"), new ShowOnLoad(interstitial, new Runnable() {
            public void run() {
                rewarded.loadAd(new AdRequest("rewarded-1"), new ShowOnLoad(rewarded, null));
            }
        }));
    }

    /** Shows the ad once it is loaded, and runs next when it is closed. */
    static class ShowOnLoad implements AdListener {
        final AdLoader<?> loader;
        /**
         * Null ends the chain, so onAdClosed then only prints.
         */
        final Runnable next;

        ShowOnLoad(AdLoader<?> loader, Runnable next) {
            this.loader = loader;
            this.next = next;
        }

        public void onAdLoaded() {
            System.out.println(loader.adType + ": onAdLoaded");
            loader.show();
        }

        /**
         * A load failure only prints and never runs next, so a failed interstitial also keeps the
         * rewarded video from loading.
         */
        public void onAdFailedToLoad(int errorCode) {
            System.out.println(loader.adType + ": onAdFailedToLoad " + errorCode);
        }

        public void onAdClicked() {
            System.out.println(loader.adType + ": onAdClicked");
        }

        public void onAdClosed() {
            System.out.println(loader.adType + ": onAdClosed");
            if (next != null) {
                next.run();
            }
        }
    }
}
