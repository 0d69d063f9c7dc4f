/*
 * Close listener that, on either close or dismiss, removes the loader's lifecycle callbacks
 * through the application of the activity given at construction. After that the watcher stops
 * reacting to activity events.
 */
package app.render;

import app.events.ActivityCloseListener;

import android.app.Activity;

public class UnregisterOnCloseListener implements ActivityCloseListener {
    public final LifecycleWatcher watcher;
    public final Activity activity;

    public UnregisterOnCloseListener(LifecycleWatcher watcher, Activity activity) {
        this.watcher = watcher;
        this.activity = activity;
    }

    @Override
    public void onClose() {
        activity.getApplication().unregisterActivityLifecycleCallbacks(watcher.loader.activityLifecycleCallbacks);
    }

    @Override
    public void onDismiss() {
        activity.getApplication().unregisterActivityLifecycleCallbacks(watcher.loader.activityLifecycleCallbacks);
    }
}
