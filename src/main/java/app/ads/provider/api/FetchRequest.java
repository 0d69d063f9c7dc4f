/*
 * Immutable record of one tracking event for an ad: its format, request id, the event, the ad and
 * its visible-time timing, the same values AdInstance passes to the provider's worker handler.
 */
package app.ads.provider.api;

import app.ad.model.AdFormat;
import app.ad.model.AdTrackingEvent;

public class FetchRequest {
    public final AdFormat format;
    public final String requestId;
    public final AdTrackingEvent event;
    public final Ad ad;
    public final AdTimingInfo timing;

    public FetchRequest(AdFormat format, String requestId, AdTrackingEvent event, Ad ad, AdTimingInfo timing) {
        this.format = format;
        this.requestId = requestId;
        this.event = event;
        this.ad = ad;
        this.timing = timing;
    }
}
