package app.render;

import app.ads.provider.AdProvider;
import app.ads.provider.ProviderFactory;
import app.ads.provider.api.ProviderContract;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * One provider per placement, made once and kept, so its cache and worker thread last across loads.
 */
public class PlacementRouter {
    public static final ProviderContract factory = new ProviderFactory();
    /**
     * This is a plain HashMap, so every access must go through the synchronized forPlacement.
     */
    public static final Map<String, AdProvider> providers = new HashMap<>();

    public static synchronized AdProvider forPlacement(Context context, String placementId) {
        AdProvider provider = providers.get(placementId);
        if (provider == null) {
            // The application context is used so that a provider kept here doesn't hold on to an
            // Activity.
            provider = factory.createProvider(context.getApplicationContext(), placementId);
            providers.put(placementId, provider);
        }
        return provider;
    }
}
