/*
 * Builds the JSON body of an offer request from the OfferRequest, the app id in AppConfig, the
 * stored advertising id, the SIM details and the package name. A JSON error while filling the body
 * also gives null, after logging.
 */
package app.ads.provider.impl;

import app.ads.log.Logger;
import app.ads.provider.AdIdStore;
import app.ads.provider.AppConfig;
import app.ads.provider.api.OfferRequest;
import app.ads.provider.api.SimInfoReader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestFactory {

    /**
     * The offer request body, or null when the publisher id or app id is missing.
     */
    public JSONObject createRequest(OfferRequest request, Context context, SimInfoReader simInfoReader) {
        String appId = AppConfig.getAppId();
        if (TextUtils.isEmpty(request.publisherId) || TextUtils.isEmpty(appId)) {
            Logger.log(Log.ERROR, "publisher id or app id missing, no offer requested, placement=" + request.placementId);
            return null;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("publisherId", request.publisherId);
            json.put("appId", appId);
            json.put("placementId", request.placementId);
            json.put("format", request.format.name());
            json.put("requestId", request.requestId);
            // When present, size must have at least two entries; a one-element array throws
            // ArrayIndexOutOfBoundsException, which the JSONException handler below does not
            // catch.
            if (request.size != null) {
                json.put("width", request.size[0]);
                json.put("height", request.size[1]);
            }
            // Whatever value AdIdStore holds at this moment; if it is null, put leaves the key out
            // of the body.
            json.put("googleAdId", AdIdStore.googleAdId);
            // SIM values that come back null are likewise left out of the body.
            json.put("simCountry", simInfoReader.getSimCountryIso(context));
            json.put("simOperator", simInfoReader.getSimOperatorName(context));
            json.put("packageName", context.getPackageName());
        } catch (JSONException e) {
            Logger.log(Log.ERROR, "error building offer request", e);
            return null;
        }
        return json;
    }
}
