package app.ads.provider.api;

/**
 * Marker type for the store a provider loads through.
 */
public interface AdCache {
}
