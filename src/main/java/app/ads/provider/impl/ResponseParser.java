package app.ads.provider.impl;

import app.ads.provider.api.Download;
import app.ads.provider.api.OfferRequest;

import org.json.JSONObject;

/**
 * The two network calls a provider makes: the offer request and the creative downloads.
 */
public interface ResponseParser {
    /**
     * The server's reply to the offer request, or null when there is none.
     */
    JSONObject requestOffer(OfferRequest request, JSONObject body);

    Download downloadUrl(String url);
}
