/*
 * Builds an AdProvider for a placement by wiring an HTTP client and a SIM reader into a new
 * AdRepository. The publisher ID comes from PublisherConfig and is null when it is not configured
 * or not numeric.
 */
package app.ads.provider;

import app.ads.log.Logger;
import app.ads.net.http.HttpClient;
import app.ads.provider.api.ProviderContract;
import app.ads.provider.api.SimInfoReader;
import app.ads.provider.impl.AdRepository;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Locale;

public class ProviderFactory implements ProviderContract {

    @Override
    public AdProvider createProvider(Context context, String placementId) {
        HttpClient httpClient = new HttpClient();
        SimInfoProvider simInfoProvider = new SimInfoProvider();
        AdRepository adRepository = new AdRepository(context, httpClient, simInfoProvider);
        // Each call makes a new provider, and with it a new worker thread.
        return new AdProvider(PublisherConfig.getPublisherId(), placementId, adRepository);
    }

    /**
     * Reads SIM details from TelephonyManager; both methods return null when the service is absent
     * or the call throws.
     */
    public class SimInfoProvider implements SimInfoReader {

        @Override
        public String getSimCountryIso(Context context) {
            try {
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (manager != null) {
                    String countryIso = manager.getSimCountryIso();
                    // Only a two-letter code is accepted, uppercased in the US locale, so us
                    // becomes US; anything else gives null.
                    if (countryIso != null && countryIso.length() == 2) {
                        return countryIso.toUpperCase(Locale.US);
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            return null;
        }

        @Override
        public String getSimOperatorName(Context context) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    return telephonyManager.getSimOperatorName();
                }
            } catch (Exception ex) {
                Logger.log(Log.ERROR, new StringBuilder("error getting sim operator: ").append(ex.getMessage()).toString());
            }
            return null;
        }
    }
}
