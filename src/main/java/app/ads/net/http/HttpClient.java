/*
 * Fetches ad offers and creative downloads from the ad server whose base url is the ad_server_url
 * string resource. requestOffer appends "offer" to that base, posts the body through post, which
 * hands the JSON text to HttpUtil.send, and parses the reply. downloadUrl opens a plain GET and
 * hands back the open stream with its length. Caught failures are logged and come back as null, so
 * callers test for null rather than catch.
 */
package app.ads.net.http;

import app.ads.log.Logger;
import app.ads.provider.api.Download;
import app.ads.provider.api.OfferRequest;
import app.ads.provider.impl.ResponseParser;
import app.net.HttpUtil;

import android.text.TextUtils;
import android.util.Log;

import cn.superads.sdk.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Talks to the ad server at the ad_server_url resource over HttpURLConnection.
 */
public class HttpClient implements ResponseParser {

    @Override
    public JSONObject requestOffer(OfferRequest request, JSONObject body) {
        // "offer" is appended with no separator, so the resource value must end with one.
        String reply = post(request.context.getString(R.string.ad_server_url) + "offer", body);
        // HttpUtil.send yields null for a failed request or a status of 300 or more; an empty body
        // also counts as no offer.
        if (TextUtils.isEmpty(reply)) {
            Logger.log(Log.INFO, "no offer for placement=" + request.placementId);
            return null;
        }
        try {
            return new JSONObject(reply);
        } catch (JSONException e) {
            Logger.log(Log.ERROR, "invalid offer reply: " + reply, e);
            return null;
        }
    }

    public String post(String url, JSONObject body) {
        return HttpUtil.send(url, body.toString());
    }

    @Override
    public Download downloadUrl(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // getResponseCode is where the connection is actually made; any status other than 200,
            // including other 2xx codes, is treated as a failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.log(Log.ERROR, "download failed, code=" + connection.getResponseCode() + ", url=" + url);
                connection.disconnect();
                return null;
            }
            // The stream stays open for the caller to read and close; getContentLength gives -1
            // when the server sends no Content-Length.
            return new Download(connection.getContentLength(), connection.getInputStream());
        } catch (Exception e) {
            Logger.log(Log.ERROR, "download failed, url=" + url + ", error=" + e);
            return null;
        }
    }
}
