/*
 * Immutable bundle of a delivered ad with its format, request id, originating request and the
 * listener to notify; it has no logic of its own.
 */
package app.ads.provider.api;

import app.ad.model.AdFormat;

import cn.superads.sdk.rendering.view.AdListener;

public class AdResult {
    public final AdFormat format;
    public final String requestId;
    public final Ad ad;
    public final OfferRequest request;
    public final AdListener listener;

    public AdResult(AdFormat format, String requestId, Ad ad, OfferRequest request, AdListener listener) {
        this.format = format;
        this.requestId = requestId;
        this.ad = ad;
        this.request = request;
        this.listener = listener;
    }
}
