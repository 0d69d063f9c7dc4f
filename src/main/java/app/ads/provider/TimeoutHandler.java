/*
 * Handles provider messages on the main looper. Message 1 is the fetch timeout: it calls
 * handleOffer with null, which posts a failure result as message 2. Message 2 carries an AdResult
 * and passes it to notifyAdReady or notifyAdFailed, so the listeners are called on this handler's
 * thread. Messages are dropped once the provider has been garbage collected.
 */
package app.ads.provider;

import app.ads.log.Logger;
import app.ads.provider.api.Ad;
import app.ads.provider.api.AdReadyListener;
import app.ads.provider.api.AdResult;
import app.ads.provider.api.OfferRequest;

import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.superads.sdk.rendering.view.AdListener;

public class TimeoutHandler extends WeakHandler<AdProvider> {

    public TimeoutHandler(AdProvider provider, Looper looper) {
        super(provider, looper);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        final AdProvider provider = outer.get();
        if (provider != null) {
            switch (msg.what) {
                case 1: {
                    // the request timed out without an offer
                    final OfferRequest request = (OfferRequest) msg.obj;
                    provider.handleOffer(null, request, request.listener);
                    break;
                }

                case 2: {
                    final AdResult result = (AdResult) msg.obj;
                    final Ad ad = result.ad;
                    Logger.log(Log.INFO, "got ad result, result=" + ad);
                    // The ready listener travels inside the original request, while the ad
                    // listener travels on the result itself.
                    final AdReadyListener readyListener = result.request.readyListener;
                    final AdListener listener = result.listener;
                    if (ad == null) {
                        provider.notifyAdFailed(readyListener, listener);
                    } else {
                        provider.notifyAdReady(result.format, readyListener, result.requestId, listener, ad);
                    }
                    break;
                }
            }
        }
    }
}
