/*
 * Wraps an ad event listener so that a close also reaches the activity's close listener; all other
 * events go straight through unchanged.
 */
package app.events;

/**
 * Passes every event on, and on close also tells the close listener.
 */
public class AdListenerWrapper implements AdEventListener {
    public final AdEventListener listener;
    public final ActivityCloseListener closeListener;

    public AdListenerWrapper(AdEventListener listener, ActivityCloseListener closeListener) {
        this.listener = listener;
        this.closeListener = closeListener;
    }

    @Override
    public void onAdClicked() {
        listener.onAdClicked();
    }

    @Override
    public void onAdVisible(long start, long last) {
        listener.onAdVisible(start, last);
    }

    @Override
    public void onAdHidden(long start, long last) {
        listener.onAdHidden(start, last);
    }

    @Override
    public void onAdClosed() {
        // The wrapped listener runs first, so its close handling happens before the close listener
        // reacts; if it throws, onClose is not called.
        listener.onAdClosed();
        closeListener.onClose();
    }
}
