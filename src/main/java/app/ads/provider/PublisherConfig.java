/*
 * Holds the publisher ID in a static instance that is set elsewhere.
 */
package app.ads.provider;

import app.ads.log.Logger;

import android.util.Log;

public class PublisherConfig {

    public static PublisherConfig instance;

    public final String publisherId;

    public PublisherConfig(String publisherId) {
        this.publisherId = publisherId;
    }

    /**
     * Returns the ID only if Long.parseLong accepts it: 12345 and -5 pass, while 12a, an empty ID
     * or a null ID fail. On failure it logs an error and returns null.
     */
    public static String getPublisherId() {
        if (instance == null) {
            Logger.log(Log.ERROR, "Publisher id not configured, please make sure to include SuperAds.init(this, \"YOUR_PUBLISHER_ID_HERE\",\"YOUR_APP_ID_HERE\") in MainActivity");
            return null;
        }

        boolean isNumeric = false;
        String publisherId = instance.publisherId;
        try {
            Long.parseLong(publisherId);
            isNumeric  = true;
        } catch (NumberFormatException ex) {
            isNumeric = false;
        }

        if (!isNumeric) {
            Logger.log(Log.ERROR, "Publisher id must be numeric");
            return null;
        }

        return instance.publisherId;
    }

}
