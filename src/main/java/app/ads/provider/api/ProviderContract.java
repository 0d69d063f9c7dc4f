/*
 * Builds the AdProvider for one placement from a context.
 */
package app.ads.provider.api;

import app.ads.provider.AdProvider;

import android.content.Context;

public interface ProviderContract {
    AdProvider createProvider(Context context, String placementId);
}
