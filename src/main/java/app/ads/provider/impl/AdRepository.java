/*
 * Owns the data side of a provider: builds offer requests and parses offers through its helpers,
 * keeps created but unshown ads and their timing in one AdMemoryCache, and reports tracking and
 * expiry events to the server's track endpoint. A CREATED event stores the ad under a
 * format/placement/request key, and an IMPRESSION or any lifecycle event removes it together with
 * its timing. trackEvent posts on the calling thread, while trackLifecycleEvent reads the timing,
 * drops the entry and posts from a new thread.
 */
package app.ads.provider.impl;

import app.ad.model.AdFormat;
import app.ad.model.AdLifecycleEvent;
import app.ad.model.AdTrackingEvent;
import app.ads.log.Logger;
import app.ads.net.http.HttpClient;
import app.ads.provider.api.Ad;
import app.ads.provider.api.AdCache;
import app.ads.provider.api.AdTimingInfo;
import app.ads.provider.api.Offer;
import app.ads.provider.api.SimInfoReader;

import android.content.Context;
import android.util.Log;

import cn.superads.sdk.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches offers from the ad server, keeps created ads in memory and tracks events to the server.
 */
public class AdRepository implements AdCache {
    public final Context context;
    public final SimInfoReader simInfoReader;
    public final RequestFactory requestFactory = new RequestFactory();
    public final HttpClient apiClient;
    public final OfferParser offerParser = new OfferParser();
    public final AdMemoryCache adStore = new AdMemoryCache();
    /**
     * The same instance as adStore, so ads and timings live in one cache and remove clears both.
     */
    public final AdMemoryCache timingStore = adStore;

    public AdRepository(Context context, HttpClient apiClient, SimInfoReader simInfoReader) {
        this.context = context;
        this.apiClient = apiClient;
        this.simInfoReader = simInfoReader;
    }

    /**
     * Synchronized because the get-then-put is not atomic even on a ConcurrentHashMap; two callers
     * asking for the same ad get one shared AdTimingInfo, and later calls return the existing
     * object.
     */
    public synchronized AdTimingInfo createTiming(Ad ad) {
        AdTimingInfo timing = timingStore.getTiming(ad);
        if (timing == null) {
            timing = new AdTimingInfo();
            timingStore.timings.put(ad, timing);
        }
        return timing;
    }

    /**
     * Runs on the worker thread; a created ad goes into the cache, a shown one leaves it.
     */
    public void trackEvent(AdTrackingEvent event, String publisherId, String placementId, String requestId,
                           AdFormat format, Ad ad, AdTimingInfo timing) {
        // For format BANNER, placement p1 and request r7 the key is BANNER/p1/r7.
        String key = adStore.cacheKey(format, placementId, requestId);
        if (event == AdTrackingEvent.CREATED) {
            adStore.ads.put(key, ad);
        } else if (event == AdTrackingEvent.IMPRESSION) {
            // Removing on impression also drops the ad's timing entry, but the timing object
            // passed in is still sent below.
            adStore.remove(key);
        }
        sendEvent(event.name(), publisherId, placementId, requestId, format, timing);
    }

    public void trackLifecycleEvent(final String publisherId, final String placementId, final String requestId,
                                    final AdFormat format, Ad ad, final AdLifecycleEvent lifecycleEvent) {
        // The timing must be read before remove drops it from the cache; a null timing sends the
        // event without time fields.
        final AdTimingInfo timing = timingStore.getTiming(ad);
        adStore.remove(adStore.cacheKey(format, placementId, requestId));
        // Posted from a fresh thread so the caller does not wait on the network call.
        new Thread() {
            @Override
            public void run() {
                sendEvent(lifecycleEvent.name(), publisherId, placementId, requestId, format, timing);
            }
        }.start();
    }

    private void sendEvent(String event, String publisherId, String placementId, String requestId,
                           AdFormat format, AdTimingInfo timing) {
        JSONObject json = new JSONObject();
        try {
            json.put("event", event);
            json.put("publisherId", publisherId);
            json.put("placementId", placementId);
            json.put("requestId", requestId);
            // String.valueOf turns a null format into the text null, where put with a null value
            // would leave the field out.
            json.put("format", String.valueOf(format));
            if (timing != null) {
                json.put("startTime", timing.startTime);
                json.put("endTime", timing.endTime);
                json.put("baseTime", timing.baseTime);
            }
        } catch (JSONException e) {
            Logger.log(Log.ERROR, "error building tracking event " + event, e);
            return;
        }
        // The server's reply is ignored; a failed post is only logged inside HttpUtil.
        apiClient.post(context.getString(R.string.ad_server_url) + "track", json);
    }

    public interface OfferFetchListener {
        void onOfferFetched(Offer offer);
    }
}
