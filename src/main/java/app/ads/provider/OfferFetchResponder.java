/*
 * Receives the offer fetched on the worker thread and routes it on. A null offer or a non-video
 * format goes straight to the provider's handleOffer. For video and rewarded video, it starts a
 * VideoLoader with the provider as its callback and downloads the video on a new thread, so
 * handleOffer is not called here in that case.
 */
package app.ads.provider;

import app.ads.log.Logger;
import app.ad.model.AdFormat;
import app.ads.provider.api.Offer;
import app.ads.provider.api.OfferRequest;
import app.ads.provider.impl.AdRepository;
import app.ads.render.video.VideoDownloadTask;
import app.ads.render.video.VideoLoader;

import android.util.Log;

public class OfferFetchResponder implements AdRepository.OfferFetchListener {
    public final OfferRequest request;
    public final AdProvider provider;

    public OfferFetchResponder(AdProvider provider, OfferRequest request) {
        this.provider = provider;
        this.request = request;
    }

    @Override
    public void onOfferFetched(Offer offer) {
        if (offer == null) {
            Logger.log(Log.ERROR, "offer is null - ad fetch failed");
            provider.handleOffer(null, request, request.listener);
            return;
        }

        if (!(AdFormat.VIDEO.equals(request.format) || AdFormat.REWARDED_VIDEO.equals(request.format))) {
            provider.handleOffer(offer, request, request.listener);
            return;
        }

        VideoLoader loader = new VideoLoader(request.context, offer, request, provider);
        String videoUrl = offer.videoUrl;
        loader.vastAd = null;
        try {
            new Thread(new VideoDownloadTask(loader, videoUrl)).start();
        } catch (Exception e) {
            Logger.log(Log.ERROR, "error loadVideoWithData " + e);
        }
    }
}
