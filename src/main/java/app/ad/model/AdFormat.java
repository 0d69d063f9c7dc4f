/*
 * The kinds of ad an offer can be; sent and parsed by constant name.
 */
package app.ad.model;

public enum AdFormat {
    BANNER,
    INTERSTITIAL,
    NATIVE,
    VIDEO,
    REWARDED_VIDEO
}
