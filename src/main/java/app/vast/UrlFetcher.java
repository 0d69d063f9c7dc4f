/*
 * Fires a URL request through HttpUtil.fetchText on a new background thread so the caller never
 * waits. The response is discarded, and a null or empty URL only logs a warning.
 */
package app.vast;

import app.net.HttpUtil;

import android.text.TextUtils;
import android.util.Log;

public class UrlFetcher {

    public static void pingUrl( final String url) {
        if ( !TextUtils.isEmpty( url )) {
            new Thread() {
                @Override
                public void run() {
                    HttpUtil.fetchText( url );
                }
            }.start();
        } else {
            Log.w( "UrlFetcher", "url is null or empty" );
        }
    }
}
