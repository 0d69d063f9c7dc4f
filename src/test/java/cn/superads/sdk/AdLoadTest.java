/*
 * Runs ad loads end to end under Robolectric against the local ad server on port 8765. The tests
 * check what the listener hears, which offers and creatives are requested, and which tracking
 * events are posted. Every test builds a fresh host activity and initializes SuperAds with
 * publisher 123 and app app-1, and the offer bodies matched below carry both values. Loads go
 * through TestSupport.load, which returns only after the listener's first callback. The tests
 * cover format results, reuse of downloaded creatives, failures that end in code 3, the 60 s offer
 * timeout, and reuse of a created ad for the same placement and tag.
 */
package cn.superads.sdk;

import static cn.superads.sdk.TestSupport.events;
import static cn.superads.sdk.TestSupport.idleUntil;
import static cn.superads.sdk.TestSupport.load;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServerStub;

import app.ad.model.AdFormat;
import app.ads.provider.AdProvider;
import app.ads.provider.api.BannerAd;
import app.ads.provider.api.NativeAd;
import app.ads.provider.api.Offer;
import app.ads.provider.api.OfferRequest;
import app.render.AdLoader;
import app.render.PlacementRouter;

import android.app.Activity;
import android.os.Looper;

import cn.superads.sdk.TestSupport.RecordingListener;
import cn.superads.sdk.providers.SuperAds;
import cn.superads.sdk.providers.models.AdRequest;
import cn.superads.sdk.rendering.view.InterstitialActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class AdLoadTest {
    /**
     * The server is shared by every test in the JVM, so counts and events are filtered by
     * placement ids that only one test uses.
     */
    private AdServerStub server;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        SuperAds.init(host, "123", "app-1");
    }

    @Test
    public void loadsAnInterstitialFromTheAdServer() throws Exception {
        RecordingListener listener = new RecordingListener();
        AdLoader<?> loader = load(host, AdFormat.INTERSTITIAL, "placement-1", null, listener);

        assertEquals("[loaded]", listener.calls.toString());
        // The interstitial comes back as a BannerAd with a width of -1, where a banner has 320.
        assertEquals(-1, ((BannerAd) loader.ad).width);
        assertTrue(loader.ad.getResponse().contains("placement-1"));
        // The CREATED event is posted after the load reports, so the test polls for it; the match
        // relies on publisherId, placementId and format appearing in that order in the body.
        idleUntil(() -> server.requestsTo("POST /track").toString().contains("CREATED\",\"publisherId\":\"123\",\"placementId\":\"placement-1\",\"format\":\"INTERSTITIAL\""));
    }

    @Test
    public void loadsBannersAndNativeAdsWithCachedCreatives() throws Exception {
        AdLoader<?> banner = load(host, AdFormat.BANNER, "banner-1", null, new RecordingListener());
        assertEquals(320, ((BannerAd) banner.ad).width);
        assertEquals(50, ((BannerAd) banner.ad).height);

        AdLoader<?> nativeLoader = load(host, AdFormat.NATIVE, "native-1", "first", new RecordingListener());
        NativeAd ad = (NativeAd) nativeLoader.ad;
        // The native creative is saved in the host's cache directory, under a name ending in its
        // server path's file name.
        assertEquals(host.getCacheDir(), ad.creativeFile.getParentFile());
        assertTrue(ad.creativeFile.getName().endsWith("native-1.png") && ad.creativeFile.length() > 0);
        assertNotNull(ad.secondaryFile);

        // another request tag is another offer with the same creatives: the files are not fetched again
        RecordingListener second = new RecordingListener();
        assertEquals(ad.creativeFile, load(host, AdFormat.NATIVE, "native-1", "second", second).ad.creativeFile);
        assertEquals("[loaded]", second.calls.toString());
        // The counts are two offer requests for the placement, one per tag, but only one download
        // of native-1.png.
        assertEquals(2, server.requestsTo("POST /offer {\"publisherId\":\"123\",\"appId\":\"app-1\",\"placementId\":\"native-1\"").size());
        assertEquals(1, server.requestsTo("GET /creative/native-1.png").size());
    }

    @Test
    public void failedLoadsEndInErrorCode3() throws Exception {
        // A placement listed in emptyPlacements gets no usable offer, so the load ends in failure.
        server.emptyPlacements.add("empty-1");
        RecordingListener empty = new RecordingListener();
        load(host, AdFormat.INTERSTITIAL, "empty-1", null, empty);
        assertEquals("[failed 3]", empty.calls.toString());

        // an interstitial offer with no creative url, and a video whose creative download fails
        AdProvider provider = PlacementRouter.forPlacement(host, "broken-1");
        for (Offer offer : new Offer[] {new Offer(AdFormat.INTERSTITIAL, null, null, null, "{}"),
                new Offer(AdFormat.VIDEO, server.baseUrl + "missing.mp4", null, null, "{}")}) {
            RecordingListener listener = new RecordingListener();
            AdLoader<?> loader = new AdLoader<InterstitialActivity>(host, InterstitialActivity.class, offer.format) {};
            provider.handleOffer(offer, new OfferRequest(host, new AdRequest("broken-1"), "123", "", offer.format,
                    "broken-1", null, loader, null, listener), listener);
            // The failure arrives after handleOffer returns, so the test waits for the callback
            // before checking.
            idleUntil(() -> !listener.calls.isEmpty());
            assertEquals("[failed 3]", listener.calls.toString());
        }
        // Each of the two failed creations also posts AD_CREATION_FAILED for the placement.
        idleUntil(() -> events("broken-1").size() == 2);
        assertEquals("[AD_CREATION_FAILED, AD_CREATION_FAILED]", events("broken-1").toString());
    }

    @Test
    public void failsWhenTheServerDoesNotAnswerIn60Seconds() throws Exception {
        AdProvider provider = PlacementRouter.forPlacement(host, "slow-1");
        // the worker thread stays busy, so the offer request is never sent
        CountDownLatch never = new CountDownLatch(1);
        // Nothing ever counts down the latch, so this task holds the provider's worker until the
        // test ends.
        provider.workerHandler.post(() -> {
            try {
                never.await();
            } catch (InterruptedException ignored) {
            }
        });
        RecordingListener listener = new RecordingListener();
        new AdLoader<InterstitialActivity>(host, InterstitialActivity.class, AdFormat.INTERSTITIAL) {}
                .loadAd(new AdRequest("slow-1"), listener);

        // idleFor advances the paused main looper's clock: at 59 s nothing has happened yet, and
        // one more second, 60 s in all, fires the timeout with code 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertTrue(listener.calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("[failed 3]", listener.calls.toString());
    }

    @Test
    public void servesACreatedAdFromTheCacheUntilItExpiresOrIsShown() throws Exception {
        // This prefix matches the offer bodies for cache-1; counting the matches shows when a
        // fresh offer was fetched.
        String offers = "POST /offer {\"publisherId\":\"123\",\"appId\":\"app-1\",\"placementId\":\"cache-1\"";
        AdLoader<?> first = load(host, AdFormat.INTERSTITIAL, "cache-1", "tag", new RecordingListener());
        // The second load waits until the first ad's CREATED event is posted.
        idleUntil(() -> events("cache-1").contains("CREATED"));

        RecordingListener cachedListener = new RecordingListener();
        AdLoader<?> cached = load(host, AdFormat.INTERSTITIAL, "cache-1", "tag", cachedListener);
        assertEquals("[loaded]", cachedListener.calls.toString());
        // With the same placement and tag, the very ad object is reused, no second offer is
        // fetched, and AD_RESPONSE_CACHED_AD is posted.
        assertSame(first.ad, cached.ad);
        assertEquals(1, server.requestsTo(offers).size());
        idleUntil(() -> events("cache-1").contains("AD_RESPONSE_CACHED_AD"));

        // older than 50 minutes: dropped, and a new offer is fetched
        cached.ad.createdAt -= 3000001L;
        AdLoader<?> fresh = load(host, AdFormat.INTERSTITIAL, "cache-1", "tag", new RecordingListener());
        assertNotSame(first.ad, fresh.ad);
        assertEquals(2, server.requestsTo(offers).size());
        // lastIndexOf("CREATED") > 0 holds only when a second CREATED follows the first one at
        // index 0, which is the event for the fresh ad.
        idleUntil(() -> events("cache-1").contains("AD_MAX_CACHE_TIME_EXPIRED") && events("cache-1").lastIndexOf("CREATED") > 0);

        // once shown it is not served again
        fresh.adEventsListener.onAdVisible(System.currentTimeMillis(), System.currentTimeMillis());
        idleUntil(() -> events("cache-1").contains("IMPRESSION"));
        assertNotSame(fresh.ad, load(host, AdFormat.INTERSTITIAL, "cache-1", "tag", new RecordingListener()).ad);
        // The third offer request is the one made for the load after the impression.
        assertEquals(3, server.requestsTo(offers).size());
    }
}
