/*
 * Reads the advertising ID and saves it both to shared preferences, under
 * shared.pref.google.ad.id, and to AdIdStore. Any exception is logged and leaves both stores
 * unchanged. The work is done in run, so the object can be handed to a thread or an executor.
 */
package app.ads.provider;

import app.ads.log.Logger;
import app.render.FileUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public final class GoogleAdIdFetcher implements Runnable {
    public final Context appContext;
    public final SharedPreferences prefs;

    public GoogleAdIdFetcher(Context context, SharedPreferences sharedPref) {
        this.appContext = context;
        this.prefs = sharedPref;
    }

    @Override
    public void run() {
        try {
            //Fetch and save Google Ad Id
            final String gaid = FileUtils.getAdvertisingInfo(appContext).id;
            prefs.edit().putString("shared.pref.google.ad.id", gaid).apply();

            AdIdStore.googleAdId = gaid;
            Logger.log(Log.INFO, "Google Ad: Id found. is = " + AdIdStore.googleAdId);
        } catch (Exception e) {
            Logger.log(Log.ERROR, "Google Ad: could not retrieve Google Ad Id");
            e.printStackTrace();
        }
    }
}
