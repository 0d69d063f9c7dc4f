package app.ads.provider.api;

import app.events.AdEventListener;

/**
 * Called once the ad is built. The listener passed in receives that ad's view events.
 */
public interface AdReadyListener extends AdErrorListener {
    /**
     * Returns false to decline the ad.
     */
    boolean onAdReady(Ad ad, AdEventListener listener);
}
