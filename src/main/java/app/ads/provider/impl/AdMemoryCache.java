package app.ads.provider.impl;

import app.ad.model.AdFormat;
import app.ads.provider.api.Ad;
import app.ads.provider.api.AdTimingInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Ads created but not yet shown, by format, placement and request tag, and the timing of each.
 */
public class AdMemoryCache {
    public final Map<String, Ad> ads = new ConcurrentHashMap<>();
    /**
     * Keyed by the Ad object. Ad doesn't override equals, so lookups match by identity.
     */
    public final Map<Ad, AdTimingInfo> timings = new ConcurrentHashMap<>();

    /**
     * For example, BANNER, placement p1 and request r7 give "BANNER/p1/r7". A null part becomes
     * "null".
     */
    public String cacheKey(AdFormat format, String placementId, String requestId) {
        return format + "/" + placementId + "/" + requestId;
    }

    public AdTimingInfo getTiming(Ad ad) {
        return timings.get(ad);
    }

    /**
     * Also drops that ad's timing, so no timing outlives its ad. An unknown key does nothing.
     */
    public void remove(String key) {
        Ad ad = ads.remove(key);
        if (ad != null) {
            timings.remove(ad);
        }
    }
}
