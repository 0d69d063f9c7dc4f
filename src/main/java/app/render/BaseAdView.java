/*
 * Frame layout that tracks how long an ad stays on screen. Each draw or handler tick runs
 * checkVisibility. While the view is shown, that reports onAdVisible and schedules another check
 * in 100 ms. Detaching, hiding or failing the check reports onAdHidden and stops the polling.
 */
package app.render;

import app.events.AdEventListener;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.FrameLayout;

public abstract class BaseAdView extends FrameLayout {
    public AdViewHandler handler = new AdViewHandler(this);
    /**
     * Start of the current impression, or 0 when none is running; lastImpressionTimestamp holds
     * the latest visible check.
     */
    public long lastImpressionStartTimestamp;
    public long lastImpressionTimestamp;
    public int minVisibleHeight;
    public int minVisibleWidth;
    public AdEventListener eventExecutor;

    public BaseAdView(Context context) {
        super(context);
        this.init();
    }

    private void init() {
        // FrameLayout skips onDraw by default; enabling drawing lets each draw trigger a
        // visibility check.
        this.setWillNotDraw(false);
    }

    private void onNoLongerVisible() {
        if (this.eventExecutor != null) {
            this.eventExecutor.onAdHidden(this.lastImpressionStartTimestamp, this.lastImpressionTimestamp);
        }

        // Resetting the start makes the next visible check open a new impression, and removing
        // message 0 ends the 100 ms loop; onAdHidden is sent even if no impression ran, with a
        // start of 0.
        this.lastImpressionStartTimestamp = 0L;
        this.handler.removeMessages(0);
    }

    public void checkVisibility() {
        // Sizes must exceed the minimums strictly. Example: first seen at 1000 ms and checked
        // again at 1100 ms, it reports (1000, 1000) then (1000, 1100), and hiding then reports
        // onAdHidden(1000, 1100).
        if (this.getWindowVisibility() == VISIBLE && this.getWindowAttachCount() > 0 && this.getWidth() > this.minVisibleWidth && this.getHeight() > this.minVisibleHeight) {
            if (this.lastImpressionStartTimestamp == 0L) {
                this.lastImpressionStartTimestamp = System.currentTimeMillis();
            }

            this.lastImpressionTimestamp = System.currentTimeMillis();
            this.eventExecutor.onAdVisible(this.lastImpressionStartTimestamp, this.lastImpressionTimestamp);
            this.handler.sendEmptyMessageDelayed(0, 100L);
        } else {
            this.onNoLongerVisible();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.onNoLongerVisible();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (canvas != null) {
            this.checkVisibility();
            super.onDraw(canvas);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setAdEventExecutor(AdEventListener eventExecutor) {
        this.eventExecutor = eventExecutor;
    }

    public void setMinVisibleHeight(int minVisibleHeight) {
        this.minVisibleHeight = minVisibleHeight;
    }

    public void setMinVisibleWidth(int minVisibleWidth) {
        this.minVisibleWidth = minVisibleWidth;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility != VISIBLE) {
            this.onNoLongerVisible();
        }
    }
}
