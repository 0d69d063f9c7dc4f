/*
 * Tracking events whose names go to the track endpoint; CREATED and IMPRESSION also change the ad
 * cache.
 */
package app.ad.model;

public enum AdTrackingEvent {
    AD_RESPONSE_CACHED_AD,
    AD_CREATION_FAILED,
    CREATED,
    IMPRESSION,
    CLICKED,
    CLOSED
}
