/*
 * Expiry events; their names are sent to the server as tracking events.
 */
package app.ad.model;

public enum AdLifecycleEvent {
    AD_MAX_CACHE_TIME_EXPIRED,
    AD_MAX_IMPRESSION_TIME_EXPIRED
}
