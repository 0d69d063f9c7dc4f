package cn.superads.sdk;

import static cn.superads.sdk.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.ad.model.AdFormat;
import app.render.AdLoader;

import android.app.Activity;

import cn.superads.sdk.providers.SuperAds;
import cn.superads.sdk.providers.models.AdRequest;
import cn.superads.sdk.rendering.view.InterstitialActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdLoadTest {
    private Activity host;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void loadsAnInterstitialFromTheAdServer() throws Exception {
        SuperAds.init(host, "123", "app-1");
        AdLoader<InterstitialActivity> loader = new AdLoader<InterstitialActivity>(host, InterstitialActivity.class, AdFormat.INTERSTITIAL) {};
        TestSupport.RecordingListener listener = new TestSupport.RecordingListener();

        loader.loadAd(new AdRequest("placement-1"), listener);
        idleUntil(() -> !listener.calls.isEmpty());

        assertEquals("[loaded]", listener.calls.toString());
        assertTrue(loader.ad.getResponse().contains("placement-1"));
    }
}
