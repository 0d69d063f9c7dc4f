/*
 * Builds the view that an AdActivity shows for video formats. A VideoView plays the downloaded
 * creative file, filling a BaseAdView that also carries a close button and forwards ad events to
 * the listener wrapper.
 */
package cn.superads.sdk.rendering.view;

import app.ads.provider.api.Ad;
import app.events.AdListenerWrapper;
import app.render.AdActivity;
import app.render.BaseAdView;

import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.io.File;

/**
 * Plays a video or rewarded video ad's downloaded creative file.
 */
public class VideoActivityMediaPlayer extends AdActivity {

    @Override
    public BaseAdView createAdView(Ad ad, File creativeFile, AdListenerWrapper listener) {
        BaseAdView view = new BaseAdView(this) {};
        VideoView videoView = new VideoView(this);
        // There is no url fallback here, so creativeFile must not be null; getPath on null would
        // throw.
        videoView.setVideoPath(creativeFile.getPath());
        // Playback starts as soon as the view is built, before it is attached to the ad view.
        videoView.start();
        view.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        addCloseButton(view, listener);
        view.setAdEventExecutor(listener);
        return view;
    }
}
