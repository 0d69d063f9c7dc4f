/*
 * Sits between an ad view's events and its provider: each click, close and first visibility is
 * forwarded to the provider's worker handler as a tracking event with the shared timing object,
 * and click and close also reach the publisher's listener. The visibility callbacks keep that
 * timing object current, so the timing sent with a later event reflects the visible time gathered
 * so far.
 */
package app.ads.provider.impl;

import app.ad.model.AdFormat;
import app.ad.model.AdTrackingEvent;
import app.ads.provider.AdProvider;
import app.ads.provider.api.Ad;
import app.ads.provider.api.AdTimingInfo;
import app.events.AdEventListener;

import cn.superads.sdk.rendering.view.AdListener;

/**
 * A delivered ad: keeps its visible time and tracks impression, click and close.
 */
public class AdInstance implements AdEventListener {
    public final AdFormat format;
    public final String requestId;
    public final AdProvider provider;
    public final Ad ad;
    public final AdTimingInfo timing;
    public final AdListener listener;
    /**
     * Guards against a second IMPRESSION when the ad becomes visible again after being hidden.
     */
    public boolean impressionTracked;

    public AdInstance(AdFormat format, String requestId, AdProvider provider, Ad ad, AdTimingInfo timing, AdListener listener) {
        this.format = format;
        this.requestId = requestId;
        this.provider = provider;
        this.ad = ad;
        this.timing = timing;
        this.listener = listener;
    }

    @Override
    public void onAdClicked() {
        // The tracking event goes out before the publisher listener runs, so it is sent even if
        // the listener throws.
        provider.workerHandler.sendResult(format, requestId, AdTrackingEvent.CLICKED, ad, timing);
        listener.onAdClicked();
    }

    @Override
    public void onAdVisible(long start, long last) {
        timing.startTime = start;
        timing.endTime = last;
        if (!impressionTracked) {
            impressionTracked = true;
            provider.workerHandler.sendResult(format, requestId, AdTrackingEvent.IMPRESSION, ad, timing);
        }
    }

    @Override
    public void onAdHidden(long start, long last) {
        // A start of 0 marks no open visible stretch, so nothing is added; for start=1000 and
        // last=4000, baseTime grows by 3000.
        if (start > 0L) {
            timing.baseTime += last - start;
        }
        timing.startTime = 0L;
        timing.endTime = 0L;
    }

    @Override
    public void onAdClosed() {
        provider.workerHandler.sendResult(format, requestId, AdTrackingEvent.CLOSED, ad, timing);
        listener.onAdClosed();
    }
}
