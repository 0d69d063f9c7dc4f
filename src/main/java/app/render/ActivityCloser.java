/*
 * Bridges close events to an ad activity: both a close and a dismiss end the wrapped activity by
 * calling its finish.
 */
package app.render;

import app.events.ActivityCloseListener;

public class ActivityCloser implements ActivityCloseListener {
    public final AdActivity activity;

    public ActivityCloser(AdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClose() {
        this.activity.finish();
    }

    @Override
    public void onDismiss() {
        this.activity.finish();
    }
}
