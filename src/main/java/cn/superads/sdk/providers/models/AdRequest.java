/*
 * Holds the placement id that one ad load names; it is passed to loadAd and carried inside an
 * OfferRequest.
 */
package cn.superads.sdk.providers.models;

public class AdRequest {
    public final String placementId;

    public AdRequest(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }
}
