/*
 * Drives the visibility polling of a BaseAdView: each message re-runs checkVisibility, unless the
 * view held through the weak handler is gone.
 */
package app.render;

import app.ads.provider.WeakHandler;

import android.os.Message;

public class AdViewHandler extends WeakHandler<BaseAdView> {

    public AdViewHandler(BaseAdView view) {
        super(view);
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        BaseAdView view = super.outer.get();
        if (view != null) {
            view.checkVisibility();
        }
    }
}
