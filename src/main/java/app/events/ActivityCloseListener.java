/*
 * Told when an ad's activity closes or is dismissed.
 */
package app.events;

public interface ActivityCloseListener {
    void onClose();

    void onDismiss();
}
