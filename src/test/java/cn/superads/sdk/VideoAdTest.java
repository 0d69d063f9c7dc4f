/*
 * Tests video ads and the VAST parser. One test loads a video from the local server and checks
 * which media file is picked and what its downloaded file is called. Another gives the offer
 * responder a VAST file with no usable media. The rest call VastParser directly: parseVastChain's
 * return codes for bad XML, an unreadable wrapper, an external entity and wrapper chains of
 * growing depth, and selectMediaFile's skipping and its choice by nearest area. Small builders
 * turn media entries into inline or wrapper VAST XML, streams and temp files.
 */
package cn.superads.sdk;

import static cn.superads.sdk.TestSupport.idleUntil;
import static cn.superads.sdk.TestSupport.load;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import app.ad.model.AdFormat;
import app.ads.provider.AdProvider;
import app.ads.provider.OfferFetchResponder;
import app.ads.provider.api.Offer;
import app.ads.provider.api.OfferRequest;
import app.render.AdLoader;
import app.render.PlacementRouter;
import app.vast.VastParser;
import app.vast.model.VastAd;

import android.app.Activity;

import cn.superads.sdk.TestSupport.RecordingListener;
import cn.superads.sdk.providers.SuperAds;
import cn.superads.sdk.providers.models.AdRequest;
import cn.superads.sdk.rendering.view.VideoActivityMediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {

    @Test
    public void loadsAVideoAdFromVast() throws Exception {
        TestSupport.server();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SuperAds.init(host, "123", "app-1");
        RecordingListener listener = new RecordingListener();

        AdLoader<?> loader = load(host, AdFormat.VIDEO, "video-1", null, listener);

        assertEquals("[loaded]", listener.calls.toString());
        // the screen is 320x470 px: of the valid media files 320x240 is the closest in area
        assertEquals(TestSupport.server().baseUrl + "media/320x240.mp4", loader.ad.offer.creativeUrl);
        // The file name is the url with each ':' and '/' turned into '_'; the dots are kept.
        assertEquals("http___127.0.0.1_8765_media_320x240.mp4", loader.ad.creativeFile.getName());
    }

    @Test
    public void aVastWithNoValidMediaFileFailsAtOnce() throws Exception {
        TestSupport.server();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SuperAds.init(host, "123", "app-1");
        // The only media file is video/ogg, a type that selection skips, so no creative url is
        // found.
        File vast = file(inline(media("http://127.0.0.1:8765/media/a.ogg", "video/ogg", 320, 240)));
        AdProvider provider = PlacementRouter.forPlacement(host, "video-2");
        RecordingListener listener = new RecordingListener();
        AdLoader<?> loader = new AdLoader<VideoActivityMediaPlayer>(host, VideoActivityMediaPlayer.class, AdFormat.VIDEO) {};

        // onOfferFetched is called directly with an offer whose only url is the VAST file's file:
        // URI, so no offer request is made.
        new OfferFetchResponder(provider, new OfferRequest(host, new AdRequest("video-2"), "123", "", AdFormat.VIDEO,
                "video-2", null, loader, null, listener)).onOfferFetched(new Offer(AdFormat.VIDEO, null, null, vast.toURI().toString(), "{}"));

        // idleUntil never moves the clock, so this is not the 60 s timeout
        idleUntil(() -> !listener.calls.isEmpty());
        // The failure comes without any wait on the clock, once media selection finds nothing.
        assertEquals("[failed 3]", listener.calls.toString());
    }

    @Test
    public void parseVastChainFollowsWrappersUpTo10Deep() throws Exception {
        // The 1x1 size plays no part in parsing: text that is not VAST returns 3, and a wrapper
        // whose target cannot be read returns 2.
        assertEquals(3, new VastParser(1, 1).parseVastChain(stream("not a VAST"), 0));
        assertEquals(2, new VastParser(1, 1).parseVastChain(stream(wrapper("file:///no/such/vast.xml")), 0));
        // a DTD's external entity reads as empty, not as the file it names
        VastParser entity = new VastParser(1, 1);
        String doctype = "<!DOCTYPE VAST [<!ENTITY e SYSTEM \"" + file("local text").toURI() + "\">]>";
        // The entity sits where a media file's url would go, and parsing still succeeds with 0.
        assertEquals(0, entity.parseVastChain(stream(doctype + inline("&e;")), 0));
        // xmlBuffer holds the text that was parsed, and the file's contents never appear in it.
        assertFalse(entity.xmlBuffer.toString().contains("local text"));

        File inline = file(inline(media("http://127.0.0.1:8765/media/a.mp4", "video/mp4", 320, 240)));
        File chain = inline;
        // Each pass wraps the previous file once more: nine wrappers over the inline VAST, ten
        // documents in all, still resolve to its one media file, while a tenth wrapper returns 6.
        for (int depth = 1; depth <= 10; depth++) {
            chain = file(wrapper(chain.toURI().toString()));
            VastParser parser = new VastParser(1, 1);
            int code = parser.parseVastChain(new FileInputStream(chain), 0);
            if (depth < 10) {
                assertEquals(0, code);
                assertEquals(1, new VastAd(parser.buildDocument()).getMediaFiles().size());
            } else {
                assertEquals(6, code);
            }
        }
    }

    @Test
    public void selectMediaFileSkipsInvalidFilesAndTakesTheClosestArea() throws Exception {
        String url = "http://127.0.0.1:8765/media/";
        // every skipped file is as close to 640x360 in area as can be
        VastAd vast = vast(inline(media("", "video/mp4", 640, 360) + media(url + "no-type", "", 640, 360)
                + media(url + "ogg", "video/ogg", 640, 360) + media(url + "wide", "video/mp4", 5001, 46)
                + media(url + "tall", "video/mp4", 46, 5001) + media(url + "big", "video/webm", 1280, 720)
                + media(url + "small", "video/x-flv", 320, 240)));
        // The skipped files are the one with an empty url, the one with an empty type, the ogg,
        // and the 5001x46 and 46x5001 ones. Against 640x360 = 230400, small at 76800 is 153600
        // away and big at 921600 is 691200 away, so small wins.
        assertEquals(url + "small", new VastParser(640, 360).selectMediaFile(vast).url);
        // Against 1000x700 = 700000, big is 221600 away and small is 623200 away, so big wins.
        assertEquals(url + "big", new VastParser(1000, 700).selectMediaFile(vast).url);
        // A height of 0 rules out the only file, so nothing is selected and null comes back.
        assertNull(new VastParser(640, 360).selectMediaFile(vast(inline(media(url + "flat", "video/mp4", 640, 0)))));
    }

    private static VastAd vast(String xml) {
        // The parser's size only matters for selectMediaFile, so 1x1 serves for parsing alone; a
        // parse must return 0 before its document is wrapped.
        VastParser parser = new VastParser(1, 1);
        assertEquals(0, parser.parseVastChain(stream(xml), 0));
        return new VastAd(parser.buildDocument());
    }

    private static String media(String url, String type, int width, int height) {
        // The url goes into CDATA so characters such as '&' in it are read as text.
        return "<MediaFile type=\"" + type + "\" width=\"" + width + "\" height=\"" + height + "\"><![CDATA[" + url + "]]></MediaFile>";
    }

    private static String inline(String mediaFiles) {
        return "<VAST version=\"3.0\"><Ad><InLine><Creatives><Creative><Linear><MediaFiles>" + mediaFiles
                + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    private static String wrapper(String uri) {
        return "<VAST version=\"3.0\"><Ad><Wrapper><VASTAdTagURI><![CDATA[" + uri + "]]></VASTAdTagURI></Wrapper></Ad></VAST>";
    }

    private static ByteArrayInputStream stream(String xml) {
        return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
    }

    private static File file(String xml) throws Exception {
        // Each call writes the XML to a new temp file; its file: URI is what wrappers and offers
        // point to.
        File file = File.createTempFile("vast", ".xml");
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return file;
    }
}
