/*
 * Loads one ad for a host activity and later opens an AdActivity subclass to show it. loadAd sends
 * the request through PlacementRouter with this object as the ready and error listener. onAdReady
 * validates the result and keeps the ad and its listener. show then registers a LifecycleWatcher
 * on the application and starts the activity class, and the watcher passes the stored ad to that
 * activity when it resumes. So show must come after a successful onAdReady. A rejected ad or a
 * load error drops the lifecycle callbacks.
 */
package app.render;

import app.ad.model.AdFormat;
import app.ads.log.Logger;
import app.ads.provider.api.Ad;
import app.ads.provider.api.AdErrorListener;
import app.ads.provider.api.AdReadyListener;

import app.events.AdEventListener;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.superads.sdk.providers.SuperAds;
import cn.superads.sdk.providers.models.AdRequest;
import cn.superads.sdk.rendering.view.AdListener;

import java.io.File;

public abstract class AdLoader<T extends AdActivity> implements AdReadyListener, AdErrorListener {

    public final AdFormat adType;
    public Activity hostingActivity;
    public Ad ad;
    public AdEventListener adEventsListener;
    public final Class<T> tClass;
    public String requestTag;
    /**
     * Set only by show and cleared by releaseLifecycleCallbacks; LifecycleWatcher and
     * UnregisterOnCloseListener read it to unregister.
     */
    public Application.ActivityLifecycleCallbacks activityLifecycleCallbacks;

    public AdLoader(Activity hostingActivity, Class<T> tClass, AdFormat adType) {
        this.hostingActivity = hostingActivity;
        this.tClass = tClass;
        this.adType = adType;
    }

    private void cancel() {
        releaseLifecycleCallbacks();
    }

    private File getAdCreative(Ad ad) {

        File creativeFile = ad.creativeFile;
        if (!FileUtils.isValid(creativeFile)) {
            Logger.log(Log.ERROR, adType + " getAdCreative - no creative file, ad=" + ad + ", creativeFile=" + creativeFile);
            return null;
        } else {
            return creativeFile;
        }
    }

    private void onAdLoadingFailed() {
        if (hostingActivity != null) {
            // Callbacks are released before the host is cleared, because unregistering needs the
            // host's application.
            releaseLifecycleCallbacks();
            hostingActivity = null;
        }
    }

    private void releaseLifecycleCallbacks() {
        // When the host is already null the callbacks are only forgotten, not unregistered.
        if (activityLifecycleCallbacks != null) {
            if (hostingActivity != null) {
                hostingActivity.getApplication().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
            }
            activityLifecycleCallbacks = null;
        }
    }

    private Application.ActivityLifecycleCallbacks createLifecycleCallbacks() {
        return new LifecycleWatcher(this);
    }

    public void loadAd(AdRequest request, AdListener listener) {

        // Requests made before the SDK is initialized are dropped here without logging or calling
        // the listener.
        if (!SuperAds.isInitialized()) {
            return;
        }

        // A missing or released host also clears the field, so later show calls stop at their own
        // check.
        if (hostingActivity == null || FileUtils.isReleased(hostingActivity)) {
            Logger.log(Log.ERROR, adType + ", loadAd called after host activity was released, ignoring show");
            hostingActivity = null;
            return;
        }

        PlacementRouter.forPlacement(hostingActivity, request.getPlacementId())
                .loadAd(hostingActivity, adType, request, this, requestTag, listener);
    }

    @Override
    public boolean onAdReady(Ad ad, AdEventListener adEventsListener) {

        if (ad == null) {
            Logger.log(Log.ERROR, adType + " getAdCreative got null ad");
            cancel();
            return false;
        }

        // Interstitials need a non-empty response string; video, rewarded video and native need a
        // valid creative file. Every rejection below releases the callbacks and returns false.
        if (adType == AdFormat.INTERSTITIAL && TextUtils.isEmpty(ad.getResponse())) {
            Logger.log(Log.ERROR, adType + ", onAdReady ignored, got invalid ad response, adType=" + adType + ", ad= " + this.ad);
            cancel();
            return false;
        }

        if ((AdFormat.VIDEO.equals(adType)
                || AdFormat.REWARDED_VIDEO.equals(adType)
                || adType == AdFormat.NATIVE)
                && getAdCreative(ad) == null) {
            cancel();
            return false;
        }

        if (FileUtils.isReleased(hostingActivity)) {
            Logger.log(Log.ERROR, adType + ", onAdReady ignored, host activity released , ad= " + this.ad);
            cancel();
            return false;
        }

        // Stored only after all checks pass, so a rejected ad never replaces one kept earlier.
        this.ad = ad;
        this.adEventsListener = adEventsListener;

        Logger.log(Log.INFO, adType + ", got ad = " + ad);

        return true;
    }

    @Override
    public void onError(int code) {
        Logger.log(Log.ERROR, adType + ", ad loading failed, error code=" + code);
        onAdLoadingFailed();
    }

    public void setRequestTag(String requestTag) {
        this.requestTag = requestTag;
    }

    public void show() {

        if (hostingActivity == null || FileUtils.isReleased(hostingActivity)) {
            Logger.log(Log.ERROR, adType + ", show called after host activity was released, ignoring show");
            hostingActivity = null;
            return;
        }

        // Each call creates a new watcher and overwrites the field's previous value.
        activityLifecycleCallbacks = createLifecycleCallbacks();
        hostingActivity.getApplication().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);

        Intent intent = new Intent(hostingActivity, tClass);
        hostingActivity.startActivity(intent);
    }
}
