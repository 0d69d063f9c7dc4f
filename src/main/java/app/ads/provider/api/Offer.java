package app.ads.provider.api;

import app.ad.model.AdFormat;

/**
 * An ad server offer; response is the JSON text it was parsed from.
 */
public class Offer {
    public final AdFormat format;
    // a video offer gets the chosen media file's url here
    public String creativeUrl;
    /**
     * secondaryUrl and videoUrl are null when the offer JSON lacks them.
     */
    public final String secondaryUrl;
    public final String videoUrl;
    public final String response;

    public Offer(AdFormat format, String creativeUrl, String secondaryUrl, String videoUrl, String response) {
        this.format = format;
        this.creativeUrl = creativeUrl;
        this.secondaryUrl = secondaryUrl;
        this.videoUrl = videoUrl;
        this.response = response;
    }
}
