/*
 * Checks SDK start-up and a few utilities under Robolectric. Init reads the advertising id through
 * the bound identifier service and saves it in the cn.superads.sdk preferences; when the service
 * cannot be bound, the saved id is kept. TaskCanceller cancels a fetch and its executor. A load is
 * refused while the publisher or app config is missing or invalid. The Logger takes its tag from
 * the caller's class, and UrlFetcher sends a GET ping.
 */
package cn.superads.sdk;

import static cn.superads.sdk.TestSupport.idleUntil;
import static cn.superads.sdk.TestSupport.load;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServerStub;
import gms.AdvertisingIdServiceStub;

import app.ad.model.AdFormat;
import app.ads.log.Logger;
import app.ads.provider.AdIdStore;
import app.ads.provider.AppConfig;
import app.ads.provider.PublisherConfig;
import app.ads.provider.TaskCanceller;
import app.render.AdLoader;
import app.vast.UrlFetcher;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import cn.superads.sdk.TestSupport.RecordingListener;
import cn.superads.sdk.providers.SuperAds;
import cn.superads.sdk.providers.models.AdRequest;
import cn.superads.sdk.rendering.view.InterstitialActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {
    private AdServerStub server;
    private Activity host;

    @Before
    public void setUp() {
        server = TestSupport.server();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // googleAdId is static and outlives each test, so it is reset here so that an id read in
        // an earlier test cannot satisfy these checks.
        AdIdStore.googleAdId = "";
    }

    @Test
    public void initReadsTheAdvertisingIdAndTheOfferRequestCarriesIt() throws Exception {
        AdvertisingIdServiceStub service = AdvertisingIdServiceStub.register(host.getApplication());
        SuperAds.init(host, "123", "app-1");
        assertTrue(SuperAds.isInitialized());

        // The id arrives later from the service; once it does, it is also saved under
        // shared.pref.google.ad.id.
        idleUntil(() -> service.id.equals(AdIdStore.googleAdId));
        assertEquals(service.id, prefs().getString("shared.pref.google.ad.id", null));
        load(host, AdFormat.INTERSTITIAL, "adid-1", null, new RecordingListener());
        String offer = server.requestsTo("POST /offer {\"publisherId\":\"123\",\"appId\":\"app-1\",\"placementId\":\"adid-1\"").get(0);
        assertTrue(offer.contains("\"googleAdId\":\"" + service.id + "\""));
    }

    @Test
    public void withNoServiceTheSavedIdStaysAndTheFetcherLogsItsError() throws Exception {
        // commit writes synchronously, so the saved id is on disk before init reads it.
        prefs().edit().putString("shared.pref.google.ad.id", "saved-id").commit();
        // Making the identifier service's action unbindable makes the fetch fail.
        shadowOf(host.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        SuperAds.init(host, "123", "app-1");
        // init reads the saved id at once, before the fetch has finished.
        assertEquals("saved-id", AdIdStore.googleAdId);

        idleUntil(() -> ShadowLog.getLogsForTag("GoogleAdIdFetcher").size() > 0);
        assertEquals("Google Ad: could not retrieve Google Ad Id", ShadowLog.getLogsForTag("GoogleAdIdFetcher").get(0).msg);
        assertEquals("saved-id", AdIdStore.googleAdId);
    }

    @Test
    public void theCancellerStopsTheFetchAndItsExecutor() throws Exception {
        ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);
        // The task waits on a latch that nothing counts down, so only cancellation can end it.
        Future<?> fetch = executor.submit(() -> {
            new CountDownLatch(1).await();
            return null;
        });
        // run both cancels the future and shuts the executor down.
        new TaskCanceller(fetch, executor).run();
        assertTrue(fetch.isCancelled() && executor.isShutdown());
    }

    @Test
    public void aLoadWithoutValidConfigFailsWithNoOfferRequest() throws Exception {
        // Clearing both static config instances puts the SDK back in its uninitialized state.
        PublisherConfig.instance = null;
        AppConfig.instance = null;
        RecordingListener beforeInit = new RecordingListener();
        new AdLoader<InterstitialActivity>(host, InterstitialActivity.class, AdFormat.INTERSTITIAL) {}
                .loadAd(new AdRequest("cfg-0"), beforeInit);
        // With no config at all, the load is dropped silently: even after idling, the listener has
        // heard nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(beforeInit.calls.isEmpty() && !SuperAds.isInitialized());

        // The cases are a non-numeric publisher id and a null app id; each one makes the load fail
        // with code 3 and sends no offer for its placement.
        String[][] configs = {{"12a", "app-1", "cfg-1"}, {"123", null, "cfg-2"}};
        for (String[] config : configs) {
            SuperAds.init(host, config[0], config[1]);
            RecordingListener listener = new RecordingListener();
            load(host, AdFormat.INTERSTITIAL, config[2], null, listener);
            assertEquals("[failed 3]", listener.calls.toString());
            assertFalse(server.requestsTo("POST /offer").toString().contains("\"placementId\":\"" + config[2] + "\""));
        }
        assertEquals("Publisher id must be numeric", ShadowLog.getLogsForTag("PublisherConfig").get(0).msg);
        // RequestFactory logs twice in all, once for each rejected load.
        assertEquals(2, ShadowLog.getLogsForTag("RequestFactory").size());
    }

    @Test
    public void loggerTagsWithTheCallersClassAndDropsEmptyMessages() {
        // The tag is the caller's class name without its package, here SdkInitTest, and the empty
        // message is not logged, so only one entry appears.
        Logger.log(Log.WARN, "hello");
        Logger.log(Log.WARN, "");
        assertEquals(1, ShadowLog.getLogsForTag("SdkInitTest").size());

        int sdk = Build.VERSION.SDK_INT;
        // With SDK_INT set to 24, the tag is cut to 23 characters, which gives
        // SdkInitTest$LongNamedCa.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 24);
        try {
            LongNamedCallerOfTheLogger.log();
        } finally {
            // The real level is restored in finally, so a failure cannot leave the forced value
            // for other tests.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(1, ShadowLog.getLogsForTag("SdkInitTest$LongNamedCa").size());
    }

    @Test
    public void pingUrlSendsAGetOnItsOwnThread() throws Exception {
        UrlFetcher.pingUrl(server.baseUrl + "ping");
        // pingUrl returns before its request is sent, so the test polls for it.
        idleUntil(() -> server.requestsTo("GET /ping").size() == 1);

        // An empty url is refused with a log message and sends no request.
        UrlFetcher.pingUrl("");
        assertEquals("url is null or empty", ShadowLog.getLogsForTag("UrlFetcher").get(0).msg);
    }

    private SharedPreferences prefs() {
        // The SDK keeps its preferences in a private file named after its package.
        return host.getSharedPreferences("cn.superads.sdk", Context.MODE_PRIVATE);
    }

    /**
     * Its nested name makes the tag SdkInitTest$LongNamedCallerOfTheLogger, which is longer than
     * 23 characters.
     */
    static class LongNamedCallerOfTheLogger {
        static void log() {
            Logger.log(Log.WARN, "cut");
        }
    }
}
