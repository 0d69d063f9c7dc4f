/*
 * Supplies the SIM country and operator that offer requests report.
 */
package app.ads.provider.api;

import android.content.Context;

public interface SimInfoReader {
    String getSimCountryIso(Context context);

    String getSimOperatorName(Context context);
}
