package cn.superads.sdk.rendering.view;

/**
 * What the publisher hears of an ad; failures carry error code 3.
 */
public interface AdListener {
    void onAdLoaded();

    void onAdFailedToLoad(int errorCode);

    /**
     * Heard during the click itself, before the CLICKED tracking event reaches the server.
     */
    void onAdClicked();

    void onAdClosed();
}
