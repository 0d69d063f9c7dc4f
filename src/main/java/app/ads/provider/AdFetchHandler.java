/*
 * Runs the network side of ad loading on the provider's worker thread. Message 1 carries an
 * OfferRequest: the repository builds a JSON body, sends it and parses the reply into an Offer,
 * which is then passed to an OfferFetchResponder. Message 2 carries a FetchRequest and records a
 * tracking event through the repository. Both kinds of message do work only while the provider,
 * held through a weak reference, is still reachable.
 */
package app.ads.provider;

import app.ad.model.AdFormat;
import app.ad.model.AdTrackingEvent;
import app.ads.provider.api.Ad;
import app.ads.provider.api.AdTimingInfo;
import app.ads.provider.api.FetchRequest;
import app.ads.provider.api.Offer;
import app.ads.provider.api.OfferRequest;
import app.ads.provider.impl.AdRepository;

import android.os.Looper;
import android.os.Message;

import org.json.JSONObject;

public class AdFetchHandler extends WeakHandler<AdProvider> {

    public AdFetchHandler(AdProvider provider, Looper looper) {
        super(provider, looper);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // If the provider has been garbage collected, the message is dropped with no work and no
        // callback.
        final AdProvider provider = outer.get();
        if (provider != null) {
            switch (msg.what) {
                case 1: {
                    final OfferRequest request = (OfferRequest) msg.obj;
                    OfferFetchResponder responder = new OfferFetchResponder(provider, request);
                    AdRepository repository = (AdRepository) provider.cache;
                    Offer offer = null;
                    JSONObject response = null;
                    // build the request body, send it, then parse the offer out of the reply
                    JSONObject requestJson = repository.requestFactory.createRequest(request, repository.context, repository.simInfoReader);
                    if (requestJson != null) {
                        response = repository.apiClient.requestOffer(request, requestJson);
                    }
                    if (response != null) {
                        offer = repository.offerParser.parseOffer(request, response);
                    }
                    // Called on every path, with null when any step produced nothing, so the
                    // caller always gets an answer.
                    responder.onOfferFetched(offer);
                    break;
                }

                case 2: {
                    FetchRequest fetchRequest = (FetchRequest) msg.obj;
                    ((AdRepository) provider.cache).trackEvent(fetchRequest.event, provider.publisherId, provider.placementId,
                            fetchRequest.requestId, fetchRequest.format, fetchRequest.ad, fetchRequest.timing);
                    break;
                }
            }
        }
    }

    public void sendResult(AdFormat format,
               String requestId,
               final AdTrackingEvent event,
               final Ad ad,
               final AdTimingInfo timing) {

        // Posting to this handler moves tracking off the caller's thread onto the worker thread,
        // where events run in the order they were posted.
        sendMessage(obtainMessage(2, new FetchRequest(format, requestId, event, ad, timing)));
    }
}
