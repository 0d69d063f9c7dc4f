/*
 * Minimal blocking HTTP over HttpURLConnection: send writes an optional JSON body, reads the whole
 * reply into memory and returns it as UTF-8 text, and fetchText is the body-less form. On Android
 * it must not run on the main thread, where network calls throw.
 */
package app.net;

import app.ads.log.Logger;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

    /**
     * GETs the url; the body as text, or null when the request fails.
     */
    public static String fetchText(String url) {
        return send(url, null);
    }

    /**
     * POSTs the JSON body when there is one, else GETs; the reply as text, or null on failure.
     */
    public static String send(String url, String jsonBody) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // setDoOutput makes HttpURLConnection use POST; without a body the default GET is
            // used.
            if (jsonBody != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(jsonBody.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            // Codes of 300 and above give null, so only replies below 300 are read.
            if (code >= 300) {
                Logger.log(Log.ERROR, "request failed, code=" + code + ", url=" + url);
                return null;
            }
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                text.write(buffer, 0, count);
            }
            in.close();
            // Decoding the whole buffer at once keeps multi-byte characters intact when they are
            // split across 8192-byte reads.
            return text.toString("UTF-8");
        } catch (Exception e) {
            Logger.log(Log.ERROR, "request failed, url=" + url + ", error=" + e);
            return null;
        } finally {
            // Runs on every path, including the early null return, so the connection is released
            // each time.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
