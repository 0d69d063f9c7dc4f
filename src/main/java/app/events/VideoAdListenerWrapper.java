/*
 * Abstract video variant of AdListenerWrapper; adds no behaviour of its own.
 */
package app.events;

public abstract class VideoAdListenerWrapper extends AdListenerWrapper {

    public VideoAdListenerWrapper(AdEventListener listener, ActivityCloseListener closeListener) {
        super(listener, closeListener);
    }
}
