/*
 * Holds what a video load needs: the context, the offer whose creative url is rewritten once a
 * media file is chosen, the request, and the callback told of the outcome. VideoDownloadTask fills
 * vastAd and then calls the callback.
 */
package app.ads.render.video;

import app.ads.provider.api.Offer;
import app.ads.provider.api.OfferRequest;
import app.vast.model.VastAd;

import android.content.Context;

public class VideoLoader {
    public final Context context;
    public final Offer offer;
    public final OfferRequest request;
    public final VideoLoaderCallback callback;
    /**
     * Null until the VAST has been read and a media file picked.
     */
    public VastAd vastAd;

    public VideoLoader(Context context, Offer offer, OfferRequest request, VideoLoaderCallback callback) {
        this.context = context;
        this.offer = offer;
        this.request = request;
        this.callback = callback;
    }

    public interface VideoLoaderCallback {
        void onReady();

        void onOfferFetched(VastAd vastAd, Offer offer, OfferRequest request);

        void onError(int error);

        void onClosed();
    }
}
