package app.ads.render.video;

import app.ads.log.Logger;
import app.ads.util.DensityUtils;
import app.render.FileUtils;
import app.vast.VastParser;
import app.vast.model.MediaFile;
import app.vast.model.VastAd;

import android.util.Log;

import org.w3c.dom.Document;

import java.io.InputStream;
import java.net.URL;

/**
 * Reads the offer's VAST, picks the media file closest to the screen size and makes its url the
 * offer's creative url; on failure the loader's callback gets the error and a null offer.
 */
public class VideoDownloadTask implements Runnable {
    public final VideoLoader loader;
    public final String videoUrl;

    public VideoDownloadTask(VideoLoader loader, String videoUrl) {
        this.loader = loader;
        this.videoUrl = videoUrl;
    }

    @Override
    public void run() {
        // The parser uses the screen size in px to choose among the media files.
        int[] size = DensityUtils.getInterstitialSize(loader.context);
        VastParser parser = new VastParser(size[0], size[1]);
        int code;
        InputStream stream = null;
        try {
            stream = new URL(videoUrl).openStream();
            // 0 starts the chain at this top-level document.
            code = parser.parseVastChain(stream, 0);
        } catch (Exception e) {
            Logger.log(Log.ERROR, "error opening VAST, url=" + videoUrl + ", error=" + e);
            // Any failure to open or read the VAST is reported as code 2.
            code = 2;
        } finally {
            // Closed whether or not parsing succeeded. closeQuietly ignores null.
            FileUtils.closeQuietly(stream);
        }

        MediaFile mediaFile = null;
        if (code == 0) {
            // A null document leaves mediaFile null, which is then reported as code 3.
            Document document = parser.buildDocument();
            if (document != null) {
                parser.vastAd = new VastAd(document);
                mediaFile = parser.selectMediaFile(parser.vastAd);
            }
        }

        if (mediaFile == null) {
            // 3: the VAST was read but holds no usable media file
            int error = code != 0 ? code : 3;
            Logger.log(Log.ERROR, "video load failed, code=" + error + ", url=" + videoUrl);
            // The error comes first, then the callback gets a null offer so the request can
            // finish.
            loader.callback.onError(error);
            loader.callback.onOfferFetched(null, null, loader.request);
            return;
        }

        // The shared offer is changed in place, so its creativeUrl now points at the chosen media
        // file.
        loader.offer.creativeUrl = mediaFile.url;
        loader.vastAd = parser.vastAd;
        loader.callback.onOfferFetched(loader.vastAd, loader.offer, loader.request);
    }
}
