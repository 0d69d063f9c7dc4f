/*
 * Base screen that shows one loaded ad. showAd checks the ad, asks the subclass for a view through
 * createAdView, and sets that view as the content. It wraps the caller's listener so that a close
 * or dismiss also finishes this activity. A rejected ad ends the activity with a cancelled result,
 * and the Back key is swallowed so only the ad's own close path can end it.
 */
package app.render;

import app.ad.model.AdFormat;
import app.ads.log.Logger;
import app.ads.provider.api.Ad;

import app.events.AdEventListener;
import app.events.AdListenerWrapper;

import android.app.ActionBar;
import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import java.io.File;

public abstract class AdActivity extends Activity {
    public AdFormat adType;
    public BaseAdView adView;
    public Ad ad;

    /**
     * Every failure path in this class ends here, so a failed display always closes with
     * RESULT_CANCELED.
     */
    public final void finishWithResult() {
        this.setResult(Activity.RESULT_CANCELED);
        this.finish();
    }

    /**
     * Returns the ad's creative file, or null after logging and finishing the activity when the ad
     * is null or its file fails FileUtils.isValid; callers must stop on null.
     */
    public File getCreativeFile(Ad candidate) {

        Logger.log(Log.INFO, "got ad=" + candidate);
        if (candidate == null) {
            Logger.log(Log.ERROR, this.adType + ", got null banner ad, finishing activity");
            this.finishWithResult();
            return null;
        } else {
            File creativeFile = candidate.creativeFile;
            if (!FileUtils.isValid(creativeFile)) {
                Logger.log(Log.ERROR, this.adType + ", got banner ad with no creative file, ad=" + candidate + ", creativeFile=" + creativeFile);
                this.finishWithResult();
                return null;
            } else {
                return creativeFile;
            }
        }
    }

    /**
     * Subclasses build the format-specific view; returning null makes showAd finish the activity.
     */
    public abstract BaseAdView createAdView(Ad ad, File creativeFile, AdListenerWrapper listener);

    /**
     * Adds a Close button in the upper left corner that tells the listener the ad was closed.
     */
    public void addCloseButton(BaseAdView view, final AdEventListener listener) {
        Button closeButton = new Button(this);
        closeButton.setText("Close");
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View button) {
                listener.onAdClosed();
            }
        });
        view.addView(closeButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Reporting Back as handled on both key down and key up keeps the super handler from ever
     * seeing it, so Back does not close the ad.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public boolean showAd(Ad loadedAd, AdEventListener eventListener) {
        this.adType = loadedAd.format;
        File creativeFile = null;
        // Only video, rewarded video and native ads need a creative file; other formats skip
        // getCreativeFile and pass a null file to createAdView. When the required file is missing,
        // the else branch closes the activity.
        if (!(AdFormat.VIDEO.equals(this.adType) || AdFormat.REWARDED_VIDEO.equals(loadedAd.format) || loadedAd.format == AdFormat.NATIVE) || (creativeFile = this.getCreativeFile(loadedAd)) != null) {
            // An activity already released per FileUtils.isReleased gets no view.
            if (FileUtils.isReleased(this)) {
                Logger.log(Log.ERROR, this.adType + ", onAdReady ignored, ad activity released , ad= " + this.ad);
                this.finishWithResult();
                return false;
            } else {
                // ActivityCloser inside the wrapper makes the ad's close or dismiss finish this
                // activity as well as notify the caller's listener.
                this.adView = this.createAdView(loadedAd, creativeFile, new AdListenerWrapper(eventListener, new ActivityCloser(this)));
                if (this.adView == null) {
                    Logger.log(Log.ERROR, this.adType + ", onAdReady ignored, ad activity implementation returned null adView , creativeFile=" + creativeFile + ", ad= " + loadedAd);
                    this.finishWithResult();
                    return false;
                } else {
                    this.ad = loadedAd;

                    Logger.log(Log.INFO, this.adType + ", got ad = " + loadedAd);
                    ActionBar actionBar = this.getActionBar();
                    if (actionBar != null) {
                        actionBar.hide();
                    }

                    this.setContentView(this.adView);
                    return true;
                }
            }
        } else {
            this.finishWithResult();
            return false;
        }
    }
}
