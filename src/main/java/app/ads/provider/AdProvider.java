/*
 * Loads one ad for a placement. loadAd first tries the repository's memory cache and delivers a
 * fresh hit at once. Otherwise it posts a 60-second timeout to the main-thread handler and an
 * offer fetch to a worker-thread handler. handleOffer is reached either from the fetch result or,
 * with null, from the timeout. It checks the offer, downloads video and native creatives, builds a
 * BannerAd or NativeAd, posts a tracking event to the worker, and posts the result to the main
 * handler, which passes it to notifyAdReady or notifyAdFailed.
 */
package app.ads.provider;

import app.ads.log.Logger;
import app.ad.model.AdFormat;
import app.ad.model.AdLifecycleEvent;
import app.ad.model.AdTrackingEvent;
import app.ads.provider.api.Ad;
import app.ads.provider.api.AdCache;
import app.ads.provider.api.AdReadyListener;
import app.ads.provider.api.AdResult;
import app.ads.provider.api.AdTimingInfo;
import app.ads.provider.api.BannerAd;
import app.ads.provider.api.NativeAd;
import app.ads.provider.api.Offer;
import app.ads.provider.api.OfferRequest;
import app.ads.provider.impl.AdInstance;
import app.ads.provider.impl.AdMemoryCache;
import app.ads.provider.impl.AdRepository;
import app.ads.render.video.VideoLoader;
import app.vast.model.VastAd;
import app.ads.spi.ProviderCallback;
import app.ads.util.DensityUtils;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.superads.sdk.providers.models.AdRequest;
import cn.superads.sdk.rendering.view.AdListener;

import java.io.File;

public class AdProvider implements ProviderCallback, VideoLoader.VideoLoaderCallback {
    public final String publisherId;
    public final String placementId;
    /**
     * Must be an AdRepository, because every method here casts it to that type.
     */
    public final AdCache cache;

    // Handlers
    public final TimeoutHandler mainHandler;
    /**
     * Runs on its own thread; message 1 fetches an offer and message 2 records a tracking event.
     */
    public final AdFetchHandler workerHandler;

    // Creative download task
    public final CreativeDownloader downloader;


    public AdProvider(String publisherId, String placementId, AdCache cache) {
        this.publisherId = publisherId;
        this.placementId = placementId;
        this.cache = cache;

        // Timeout handler
        mainHandler = new TimeoutHandler(this, Looper.getMainLooper());

        // Fetch task handler
        HandlerThread workerThread = new HandlerThread(placementId + " provider request thread");
        workerThread.start();
        workerHandler = new AdFetchHandler(this, workerThread.getLooper());

        // Creative downloader
        downloader = new CreativeDownloader(cache);
    }

    public void loadAd(Context context, AdFormat format, AdRequest providerRequest,
                       AdReadyListener readyListener, String requestId, AdListener listener) {
        //Check cache first
        AdRepository repository = (AdRepository) cache;
        AdMemoryCache memoryCache = repository.adStore;
        // The key combines format, placement and request ID, so a cached ad is found only for the
        // same request ID.
        Ad ad = memoryCache.ads.get(memoryCache.cacheKey(format, placementId, requestId));
        if (ad != null) {
            // 3,000,000 ms is 50 minutes; an older ad is reported as expired and dropped, and
            // loading falls through to a new request.
            if (System.currentTimeMillis() - ad.createdAt > 3000000L) {
                repository.trackLifecycleEvent(publisherId, placementId, requestId, format, ad, AdLifecycleEvent.AD_MAX_CACHE_TIME_EXPIRED);
                ad = null;
            } else {
                AdTimingInfo cachedTiming = repository.timingStore.getTiming(ad);
                if (cachedTiming != null) {
                    long elapsed;
                    // Elapsed time counts only when both start and end are set; for example, start
                    // 1000 and end 4000 give 3000, otherwise it is 0.
                    if (cachedTiming.startTime > 0L && cachedTiming.endTime > 0L) {
                        elapsed = cachedTiming.endTime - cachedTiming.startTime;
                    } else {
                        elapsed = 0L;
                    }
                    if (cachedTiming.baseTime + elapsed > Long.MAX_VALUE) {
                        repository.trackLifecycleEvent(publisherId, placementId, requestId, format, ad, AdLifecycleEvent.AD_MAX_IMPRESSION_TIME_EXPIRED);
                        ad = null;
                    }
                }
            }
        }

        if (ad != null) {
            // There's a cached ad, return it directly.
            // A cached hit is tracked and delivered at once without a network request.
            workerHandler.sendResult(format, requestId, AdTrackingEvent.AD_RESPONSE_CACHED_AD, ad, repository.createTiming(ad));
            // Delivery happens on the calling thread here, unlike fetched ads, which arrive
            // through the main-thread handler.
            notifyAdReady(format, readyListener, requestId, listener, ad);
            return;
        }

        int[] size = null;
        // Only interstitials and banners get a pixel size; other formats send null.
        if (format == AdFormat.INTERSTITIAL) {
            size = DensityUtils.getInterstitialSize(context);
        } else if (format == AdFormat.BANNER) {
            // The banner is 320 by 50 dp, converted to pixels for the device's density.
            size = new int[] { DensityUtils.dpToPx(context, 320), DensityUtils.dpToPx(context, 50) };
        }

        // Request offer
        OfferRequest request = new OfferRequest(context, providerRequest, this.publisherId, "", format, this.placementId, requestId, readyListener, size, listener);
        // Removing message 1 first cancels any timeout still pending from an earlier load on this
        // provider, so only the newest request can time out.
        mainHandler.removeMessages(1);
        // If no result clears this within 60 seconds, TimeoutHandler calls handleOffer with null,
        // which reports failure.
        mainHandler.sendMessageDelayed(mainHandler.obtainMessage(1, request), 60000L);

        // Drops an earlier fetch that has not started yet; a fetch already running continues.
        workerHandler.removeMessages(1);
        workerHandler.sendMessage(workerHandler.obtainMessage(1, request));
    }

    /**
     * Turns a fetched offer, or null after a failure or timeout, into an Ad and posts it to the
     * main thread. Any creative downloads run on the thread that calls this method.
     */
    public void handleOffer(final Offer offer, final OfferRequest request, final AdListener listener) {
        Offer validOffer = offer;
        Ad ad = null;
        if (validOffer != null) {
            // Every format except native needs a creative URL; without one, the offer is treated
            // as missing.
            if (validOffer.format != AdFormat.NATIVE && TextUtils.isEmpty(validOffer.creativeUrl)) {
                Logger.log(Log.ERROR, "ad response error, got ad with no creative url, offer=" + validOffer);
                validOffer = null;
            }
        }

        if (validOffer != null) {
            File imageFile = null;
            File htmlFile = null;
            boolean downloadFailed = false;

            // Only video, rewarded video and native creatives are downloaded here, so
            // interstitials are built with null files.
            if (AdFormat.VIDEO.equals(validOffer.format) ||
                    AdFormat.REWARDED_VIDEO.equals(validOffer.format) ||
                    validOffer.format == AdFormat.NATIVE) {
                String url = validOffer.creativeUrl;
                if (!TextUtils.isEmpty(validOffer.creativeUrl)) {
                    imageFile = downloader.downloadCreative(request.context, validOffer, url);
                }

                url = validOffer.secondaryUrl;
                if (!TextUtils.isEmpty(validOffer.secondaryUrl)) {
                    htmlFile = downloader.downloadCreative(request.context, validOffer, url);
                }

                // Native ads tolerate missing files, but a video or rewarded video without its
                // main creative file fails.
                if (validOffer.format != AdFormat.NATIVE && imageFile == null) {
                    Logger.log(Log.ERROR, "creative download failed, offer=" + validOffer);
                    downloadFailed = true;
                }
            }

            if (!downloadFailed) {
                switch (validOffer.format) {
                    case BANNER: {
                        // A banner gets a fixed 320 by 50 size and no files; nothing here
                        // downloads for it.
                        ad = new BannerAd(placementId, validOffer, 320, 50, null, null);
                    }
                    break;

                    case INTERSTITIAL:
                    case VIDEO:
                    case REWARDED_VIDEO: {
                        ad = new BannerAd(placementId, validOffer, -1, -1, imageFile, htmlFile);
                    }
                    break;

                    case NATIVE: {
                        ad = new NativeAd(placementId, validOffer, imageFile, htmlFile);
                    }
                    break;

                    // An unsupported format leaves ad null, so it is reported below as
                    // AD_CREATION_FAILED.
                    default: {
                        Logger.log(Log.ERROR, new StringBuilder("offer type ").append(validOffer.format).append(" is not supported, ignoring offer=").append(validOffer).toString());
                    }
                    break;
                }
            }
        }

        AdTrackingEvent event;
        AdTimingInfo timing;
        if (ad == null) {
            event = AdTrackingEvent.AD_CREATION_FAILED;
            timing = null;
        } else {
            event = AdTrackingEvent.CREATED;
            timing = ((AdRepository) cache).createTiming(ad);
        }

        // Tracking is posted to the worker thread before the result is queued for delivery.
        workerHandler.sendResult(request.format, request.requestId, event, ad, timing);

        final Message msg = mainHandler.obtainMessage(2, new AdResult(request.format, request.requestId, ad, request, listener));
        // Clearing message 1 cancels the timeout, and clearing message 2 drops any result not yet
        // delivered, so this result replaces it.
        mainHandler.removeMessages(1);
        mainHandler.removeMessages(2);
        mainHandler.sendMessage(msg);
    }

    @Override
    public void onReady() {

    }

    @Override
    public void onOfferFetched(VastAd vastAd, Offer offer, OfferRequest request) {
        // Forwards to handleOffer with the listener carried on the request; the VAST ad argument
        // is not passed on.
        handleOffer(offer, request, request.listener);
    }

    @Override
    public void onError(int error) {

    }

    @Override
    public void onClosed() {

    }

    /**
     * Wraps a non-null ad in an AdInstance and offers it to the ready listener. If the ad is null
     * or the listener returns false, both listeners get error code 3.
     */
    public final void notifyAdReady(AdFormat format, AdReadyListener readyListener, String requestId, AdListener listener, Ad ad) {
        if (ad == null) {
            Logger.log(Log.ERROR, "onAdReady called with null ad, type=" + format, new Exception());
            readyListener.onError(3);
            listener.onAdFailedToLoad(3);
        }  else {
            final AdInstance unit = new AdInstance(format, requestId, this, ad, ((AdRepository) cache).createTiming(ad), listener);
            if (readyListener.onAdReady(ad, unit)) {
                listener.onAdLoaded();
            } else {
                Logger.log(Log.ERROR, "onAdReady rejected by callback, ad=" + ad, new Exception());
                readyListener.onError(3);
                listener.onAdFailedToLoad(3);
            }
        }
    }

    /**
     * Reports error code 3 to both listeners, the same code notifyAdReady uses.
     */
    public final void notifyAdFailed(final AdReadyListener readyListener, final AdListener listener) {
        readyListener.onError(3);
        listener.onAdFailedToLoad(3);
    }
}
