/*
 * Holds the advertising ID fetched by GoogleAdIdFetcher; it stays empty until then.
 */
package app.ads.provider;

public class AdIdStore {
    public static String googleAdId = "";
}
