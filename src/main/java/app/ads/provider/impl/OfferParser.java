/*
 * Turns the ad server's reply into an Offer, reading the fields of the nested offer object and
 * keeping that object's JSON text as the offer's response.
 */
package app.ads.provider.impl;

import app.ad.model.AdFormat;
import app.ads.log.Logger;
import app.ads.provider.api.Offer;
import app.ads.provider.api.OfferRequest;

import android.util.Log;

import org.json.JSONObject;

public class OfferParser {

    /**
     * The reply's "offer" object as an Offer, or null when the reply holds none.
     */
    public Offer parseOffer(OfferRequest request, JSONObject reply) {
        JSONObject json = reply.optJSONObject("offer");
        if (json == null) {
            Logger.log(Log.ERROR, "no offer in reply, placement=" + request.placementId);
            return null;
        }
        // A missing format falls back to the request's; an unknown format name makes valueOf throw
        // IllegalArgumentException, which is not caught here. Missing urls become null.
        return new Offer(AdFormat.valueOf(json.optString("format", request.format.name())),
                json.optString("creativeUrl", null),
                json.optString("secondaryUrl", null),
                json.optString("videoUrl", null),
                json.toString());
    }
}
