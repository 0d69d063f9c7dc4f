/*
 * Watches every activity in the application while an ad is pending. When an AdActivity resumes, it
 * hands that activity the ad and listener stored in the loader. The close listener and the pause
 * handler both unregister this watcher, so the ad is delivered on the first resume only.
 */
package app.render;

import app.events.AdListenerWrapper;
import app.events.VideoAdListenerWrapper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import cn.superads.sdk.rendering.view.VideoActivityMediaPlayer;

public class LifecycleWatcher implements Application.ActivityLifecycleCallbacks {

    public final AdLoader loader;

    public LifecycleWatcher(AdLoader loader) {
        this.loader= loader;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {

        // Built for each resumed activity but used only when that activity is an AdActivity.
        final UnregisterOnCloseListener closeListener = new UnregisterOnCloseListener(this, activity);

        // Hands the loaded ad to an ad activity once it is in the foreground
        if (activity instanceof AdActivity) {
            AdActivity adActivity = (AdActivity) activity;

            // Without an ad or listener from the loader there is nothing to show, so the ad
            // activity is closed at once.
            if (loader.ad == null) {
                activity.finish();
                return;
            }

            if (loader.adEventsListener == null) {
                activity.finish();
                return;
            }

            // video activities get the video-specific listener
            if (activity instanceof VideoActivityMediaPlayer) {
                adActivity.showAd(loader.ad, new VideoAdListenerWrapper(loader.adEventsListener, closeListener) {});
            } else {
                adActivity.showAd(loader.ad, new AdListenerWrapper(loader.adEventsListener, closeListener));
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Pausing an ad activity unregisters the watcher through the loader's field, so resuming
        // it later does not call showAd again.
        if (activity instanceof AdActivity) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(loader.activityLifecycleCallbacks);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
