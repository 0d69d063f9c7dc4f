/*
 * A native ad; adds nothing to Ad beyond its type.
 */
package app.ads.provider.api;

import java.io.File;

public class NativeAd extends Ad {

    public NativeAd(String placementId, Offer offer, File imageFile, File htmlFile) {
        super(placementId, offer, imageFile, htmlFile);
    }
}
