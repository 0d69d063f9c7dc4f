/*
 * Helpers that every test class shares. The server lives in a static field, so all tests in the
 * JVM reuse one listener on port 8765. load starts an ad load as a publisher would and returns
 * after the listener's first callback. events extracts the tracking events posted for one
 * placement. RecordingListener records each callback as a string, so tests compare whole call
 * sequences as text.
 */
package cn.superads.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServerStub;

import app.ad.model.AdFormat;
import app.render.AdLoader;

import android.app.Activity;
import android.os.Looper;

import cn.superads.sdk.providers.models.AdRequest;
import cn.superads.sdk.rendering.view.AdListener;
import cn.superads.sdk.rendering.view.InterstitialActivity;
import cn.superads.sdk.rendering.view.VideoActivityMediaPlayer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The ad server stand-in on the SDK's default address, started once, and the main looper idled
 * until a condition holds.
 */
public class TestSupport {
    private static AdServerStub server;

    /**
     * Synchronized so two callers cannot both bind port 8765; the first call starts the server,
     * and later calls return that same one.
     */
    public static synchronized AdServerStub server() {
        if (server == null) {
            try {
                server = new AdServerStub(8765);
            } catch (IOException e) {
                // The IOException is rethrown unchecked, so callers need no throws clause.
                throw new UncheckedIOException(e);
            }
        }
        return server;
    }

    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The 10 s deadline runs on the wall clock; idle() runs only work that is due and never
        // moves the looper's clock, so delayed tasks such as the 60 s timeout do not fire here.
        long end = System.currentTimeMillis() + 10000L;
        // The condition is checked first, so one that already holds returns without idling.
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met in 10 s", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // The short real sleep gives background threads time to progress between idles.
            Thread.sleep(10L);
        }
    }

    /**
     * Loads an ad as a publisher does, for the format's activity, and idles the main looper until
     * the listener hears of it.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static AdLoader<?> load(Activity host, AdFormat format, String placementId, String requestTag,
                                   RecordingListener listener) throws InterruptedException {
        // Formats whose name ends in VIDEO, such as VIDEO and REWARDED_VIDEO, use the video
        // activity; all others use the web activity.
        Class activity = format.name().endsWith("VIDEO") ? VideoActivityMediaPlayer.class : InterstitialActivity.class;
        AdLoader<?> loader = new AdLoader(host, activity, format) {};
        loader.setRequestTag(requestTag);
        loader.loadAd(new AdRequest(placementId), listener);
        // Only the first callback is awaited, so load returns as soon as the ad reports loaded or
        // failed.
        idleUntil(() -> !listener.calls.isEmpty());
        return loader;
    }

    /** The events that the stand-in was sent for a placement, in order. */
    public static List<String> events(String placementId) {
        List<String> events = new CopyOnWriteArrayList<>();
        // Requests keep the order in which they arrived, so callers can compare event sequences.
        for (String request : server().requestsTo("POST /track")) {
            if (request.contains("\"placementId\":\"" + placementId + "\"")) {
                // The regex replaces the whole body with the upper-case value after "event":", and
                // a body with no such field is kept whole.
                events.add(request.replaceAll(".*\"event\":\"([A-Z_]+)\".*", "$1"));
            }
        }
        return events;
    }

    public static class RecordingListener implements AdListener {
        /**
         * A copy-on-write list lets tests read the calls while callbacks add to it, without a
         * ConcurrentModificationException.
         */
        public final List<String> calls = new CopyOnWriteArrayList<>();

        @Override
        public void onAdLoaded() {
            calls.add("loaded");
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            calls.add("failed " + errorCode);
        }

        @Override
        public void onAdClicked() {
            calls.add("clicked");
        }

        @Override
        public void onAdClosed() {
            calls.add("closed");
        }
    }
}
