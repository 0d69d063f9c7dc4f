/*
 * Everything one ad load carries through fetching: the context used for resources and device
 * details, the ids that RequestFactory copies into the offer request body, the format and
 * placement, and the listeners told about the result. OfferParser falls back to its format when
 * the reply names none, and VideoLoader keeps it to hand back with the fetched offer.
 */
package app.ads.provider.api;

import app.ad.model.AdFormat;

import android.content.Context;

import cn.superads.sdk.providers.models.AdRequest;
import cn.superads.sdk.rendering.view.AdListener;

public class OfferRequest {
    public final Context context;
    public final AdRequest adRequest;
    public final String publisherId;
    public final String subId;
    public final AdFormat format;
    public final String placementId;
    public final String requestId;
    public final AdReadyListener readyListener;
    /**
     * Width then height; RequestFactory reads both indices when the array is non-null, so it must
     * then hold at least two values. Null means no size is sent.
     */
    public final int[] size;
    public final AdListener listener;

    public OfferRequest(Context context, AdRequest adRequest, String publisherId, String subId, AdFormat format,
                        String placementId, String requestId, AdReadyListener readyListener, int[] size, AdListener listener) {
        this.context = context;
        this.adRequest = adRequest;
        this.publisherId = publisherId;
        this.subId = subId;
        this.format = format;
        this.placementId = placementId;
        this.requestId = requestId;
        this.readyListener = readyListener;
        this.size = size;
        this.listener = listener;
    }
}
