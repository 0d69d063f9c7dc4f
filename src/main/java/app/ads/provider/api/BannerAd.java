/*
 * A banner ad that also carries its slot width and height; the image and HTML files become the
 * base creative and secondary files.
 */
package app.ads.provider.api;

import java.io.File;

public class BannerAd extends Ad {
    public final int width;
    public final int height;

    public BannerAd(String placementId, Offer offer, int width, int height, File imageFile, File htmlFile) {
        super(placementId, offer, imageFile, htmlFile);
        this.width = width;
        this.height = height;
    }
}
