package app.ad.model;

/**
 * AdProvider.handleOffer switches on the ordinal, so the order of the constants matters.
 */
public enum AdFormat {
    BANNER,
    INTERSTITIAL,
    NATIVE,
    VIDEO,
    REWARDED_VIDEO
}
