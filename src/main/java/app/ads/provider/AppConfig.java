/*
 * Holds the app ID in a static instance that is set elsewhere; getAppId returns it, or logs an
 * error and returns null while no instance is set.
 */
package app.ads.provider;

import app.ads.log.Logger;

import android.util.Log;

public class AppConfig {

    public static AppConfig instance;

    public final String appId;

    public AppConfig(String appId) {
        this.appId = appId;
    }

    public static String getAppId() {
        if (instance == null) {
            Logger.log(Log.ERROR, "Application id not configured, please make sure to include SuperAds.init(this, \"YOUR_PUBLISHER_ID_HERE\",\"YOUR_APP_ID_HERE\") in MainActivity");
            return null;
        }
        return instance.appId;
    }
}
