/*
 * Base class for an ad built from an offer: the format comes from the offer, creativeFile and
 * secondaryFile hold the downloaded creatives, and getResponse returns the offer's raw JSON.
 */
package app.ads.provider.api;

import app.ad.model.AdFormat;

import java.io.File;

/**
 * An ad built from an offer, with its downloaded creatives.
 */
public abstract class Ad {
    public final String placementId;
    public final Offer offer;
    public final AdFormat format;
    public final File creativeFile;
    public final File secondaryFile;
    /**
     * Set to the construction time in ms since the epoch; left mutable, unlike the other fields.
     */
    public long createdAt;

    public Ad(String placementId, Offer offer, File creativeFile, File secondaryFile) {
        this.placementId = placementId;
        this.offer = offer;
        this.format = offer.format;
        this.creativeFile = creativeFile;
        this.secondaryFile = secondaryFile;
        this.createdAt = System.currentTimeMillis();
    }

    public String getResponse() {
        return offer.response;
    }
}
