/*
 * Shows loaded ads the way a publisher would and drives the ad activity that results. The show
 * helper takes the intent that loader.show() starts from the host, builds that activity, marks its
 * window visible, idles, and checks that the ad view is the activity's content. The child helper
 * finds a direct child view by type, for example the close button or the web and video views. The
 * tests cover closing, one impression with visible-time tracking, clicks and opened links, video
 * playback, an activity started with no ad, and a host that is already finishing.
 */
package cn.superads.sdk;

import static cn.superads.sdk.TestSupport.events;
import static cn.superads.sdk.TestSupport.idleUntil;
import static cn.superads.sdk.TestSupport.load;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.ad.model.AdFormat;
import app.ads.provider.impl.AdInstance;
import app.render.AdActivity;
import app.render.AdLoader;
import app.render.WebAdView;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.VideoView;

import cn.superads.sdk.TestSupport.RecordingListener;
import cn.superads.sdk.providers.SuperAds;
import cn.superads.sdk.rendering.view.InterstitialActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShowAdTest {
    private Activity host;

    @Before
    public void setUp() {
        // Only makes sure the shared server on port 8765 is running; this class needs no handle to
        // it.
        TestSupport.server();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        SuperAds.init(host, "123", "app-1");
    }

    @Test
    public void showsALoadedAdAndClosesIt() throws Exception {
        RecordingListener listener = new RecordingListener();
        AdLoader<?> loader = load(host, AdFormat.INTERSTITIAL, "show-1", null, listener);

        AdActivity activity = show(loader);
        // child returns the first Button directly under the ad view, which is the close button
        // that the activity adds.
        child(activity.adView, Button.class).performClick();

        // One close finishes the activity, tells the listener, and later posts CLOSED.
        assertTrue(activity.isFinishing());
        assertEquals("[loaded, closed]", listener.calls.toString());
        idleUntil(() -> events("show-1").contains("CLOSED"));
        // the lifecycle callbacks are gone: another ad activity gets no ad
        assertNull(Robolectric.buildActivity(InterstitialActivity.class).setup().get().adView);
    }

    @Test
    public void tracksOneImpressionAndTheVisibleTime() throws Exception {
        AdLoader<?> loader = load(host, AdFormat.NATIVE, "show-2", null, new RecordingListener());
        AdActivity activity = show(loader);
        // The loader's event listener is the AdInstance that keeps the visible-time figures.
        AdInstance instance = (AdInstance) loader.adEventsListener;

        // drawn on screen: visible since the first check, and checked again every 100 ms
        long start = instance.timing.startTime;
        assertEquals(activity.adView.lastImpressionStartTimestamp, start);
        // After 20 ms of real time and 200 ms of looper time, the repeated checks have moved
        // endTime at least 20 ms past startTime.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        long end = instance.timing.endTime;
        assertTrue(end >= start + 20);

        // Hiding the view folds the running span into baseTime and clears startTime and endTime,
        // so they add up to 0.
        activity.adView.setVisibility(View.GONE);
        assertEquals(end - start, instance.timing.baseTime);
        assertEquals(0, instance.timing.startTime + instance.timing.endTime);
        child(activity.adView, Button.class).performClick();
        idleUntil(() -> events("show-2").contains("CLOSED"));
        // The repeated visibility checks still post IMPRESSION only once, between CREATED and
        // CLOSED.
        assertEquals("[CREATED, IMPRESSION, CLOSED]", events("show-2").toString());
    }

    @Test
    public void clicksAreTrackedAndLinksOpenInTheBrowser() throws Exception {
        RecordingListener listener = new RecordingListener();
        AdActivity activity = show(load(host, AdFormat.BANNER, "show-3", null, listener));
        WebAdView webAdView = child(activity.adView, WebAdView.class);

        // A click on the web ad view reaches the listener and posts CLICKED.
        webAdView.performClick();
        assertEquals("[loaded, clicked]", listener.calls.toString());
        idleUntil(() -> events("show-3").contains("CLICKED"));

        // Returning true keeps the link out of the web view; the activity starts another activity
        // with that url as its data instead.
        assertTrue(shadowOf(webAdView.webView).getWebViewClient().shouldOverrideUrlLoading(webAdView.webView, "http://127.0.0.1:8765/click"));
        assertEquals("http://127.0.0.1:8765/click", shadowOf(activity).getNextStartedActivity().getDataString());
        // The ImageView inside the web ad view opens a page whose url ends in /privacy.html.
        child(webAdView, ImageView.class).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("/privacy.html"));
    }

    @Test
    public void playsAVideoAdsCreativeFile() throws Exception {
        // TestSupport.load picks VideoActivityMediaPlayer for REWARDED_VIDEO, so the shown view
        // holds a VideoView set to the downloaded file.
        AdLoader<?> loader = load(host, AdFormat.REWARDED_VIDEO, "show-4", null, new RecordingListener());
        AdActivity activity = show(loader);
        assertEquals(loader.ad.creativeFile.getPath(), shadowOf(child(activity.adView, VideoView.class)).getVideoPath());
    }

    @Test
    public void anAdActivityWithNoAdFinishesAndShowAfterTheHostIsGoneDoesNothing() {
        // A loader that never loaded an ad still starts its activity on show, and that activity
        // finishes at once.
        AdLoader<InterstitialActivity> loader = new AdLoader<InterstitialActivity>(host, InterstitialActivity.class, AdFormat.INTERSTITIAL) {};
        loader.show();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertTrue(Robolectric.buildActivity(InterstitialActivity.class, intent).setup().get().isFinishing());

        // Once the host is finishing, show starts no activity.
        host.finish();
        loader.show();
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    /** Shows the ad and builds the activity that show() started, as Android would. */
    private AdActivity show(AdLoader<?> loader) {
        loader.show();
        Intent intent = shadowOf(host).getNextStartedActivity();
        // The intent from show targets the loader's activity class.
        assertEquals(loader.tClass.getName(), intent.getComponent().getClassName());
        AdActivity activity = (AdActivity) Robolectric.buildActivity(loader.tClass, intent).setup().get();
        // the window manager shows the window
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        // Idling lets the main-thread work posted by setup and the visibility change run before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // The ad view must be the first child of the content root, that is, the activity's whole
        // content.
        assertEquals(activity.adView, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        return activity;
    }

    private static <V extends View> V child(ViewGroup parent, Class<V> type) {
        // Only direct children are searched; a match that is nested deeper is not found and the
        // test fails.
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (type.isInstance(parent.getChildAt(i))) {
                return type.cast(parent.getChildAt(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + parent);
    }
}
