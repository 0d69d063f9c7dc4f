/*
 * Callback for a load that fails with an integer error code.
 */
package app.ads.provider.api;

public interface AdErrorListener {
    void onError(int code);
}
