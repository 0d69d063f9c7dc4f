/*
 * Initialises the SDK: stores the publisher and app ids in global config objects, loads the
 * advertising id last saved in the SDK's shared preferences, then submits a GoogleAdIdFetcher on a
 * two-thread scheduled pool and schedules a TaskCanceller against its future. init returns at
 * once; the fetch runs in the background with the application context rather than the caller's.
 */
package cn.superads.sdk.providers;

import app.ads.provider.AdIdStore;
import app.ads.provider.AppConfig;
import app.ads.provider.GoogleAdIdFetcher;
import app.ads.provider.PublisherConfig;
import app.ads.provider.TaskCanceller;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's entry point: call init before loading ads.
 */
public class SuperAds {
    // the advertising id fetch is cancelled after this long
    public static final long AD_ID_FETCH_LIMIT_MS = 10000L;

    public static void init(Context context, String publisherId, String appId) {
        // Calling init again replaces both configs; isInitialized checks only that these two are
        // set.
        PublisherConfig.instance = new PublisherConfig(publisherId);
        AppConfig.instance = new AppConfig(appId);

        Context appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences("cn.superads.sdk", Context.MODE_PRIVATE);
        // Offer requests read this value, so a request made before the fetch completes uses the
        // saved id, or the default when none was saved.
        AdIdStore.googleAdId = prefs.getString("shared.pref.google.ad.id", "");

        // one thread for the fetch, one for the canceller beside it
        ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);
        Future<?> fetch = executor.submit(new GoogleAdIdFetcher(appContext, prefs));
        executor.schedule(new TaskCanceller(fetch, executor), AD_ID_FETCH_LIMIT_MS, TimeUnit.MILLISECONDS);
    }

    public static boolean isInitialized() {
        return PublisherConfig.instance != null && AppConfig.instance != null;
    }
}
