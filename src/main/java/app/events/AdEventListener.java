/*
 * Events from an ad's view: click, visible, hidden and close.
 */
package app.events;

public interface AdEventListener {
    void onAdClicked();

    void onAdVisible(long start, long last);

    void onAdHidden(long start, long last);

    void onAdClosed();
}
