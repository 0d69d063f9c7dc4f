/*
 * Drives the sample publisher through two ads under Robolectric. It registers the advertising id
 * service and creates PublisherActivity. For each ad it then waits for that activity to ask for a
 * new activity, builds that activity from the captured intent, makes its window visible and prints
 * what it loaded. It then clicks every Button in the ad view. Before the next round it waits until
 * the placement's worker handler runs a posted task, so work queued there by the click runs first.
 */
package example;

import static cn.superads.sdk.TestSupport.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import gms.AdvertisingIdServiceStub;

import app.ads.provider.AdIdStore;
import app.render.AdActivity;
import app.render.PlacementRouter;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Plays the host's part for PublisherActivity against the ad server stand-in on 127.0.0.1:8765:
 * builds the activities that Android would start, and presses each ad's Close button.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        // Registered before the publisher is built, since the publisher's onCreate starts loading
        // ads straight away.
        AdvertisingIdServiceStub.register(RuntimeEnvironment.getApplication());
        PublisherActivity publisher = Robolectric.buildActivity(PublisherActivity.class).setup().get();

        // Two rounds: the interstitial, then the rewarded video that PublisherActivity loads once
        // the interstitial closes.
        for (int shown = 0; shown < 2; shown++) {
            Intent[] started = new Intent[1];
            // The one-element array lets the lambda hand back the intent it found, which the
            // lambda cannot do through a plain local variable.
            idleUntil(() -> (started[0] = shadowOf(publisher).getNextStartedActivity()) != null);
            // Robolectric records started activities but does not launch them, so the intent's
            // target class is built here; asSubclass throws ClassCastException if that class is
            // not an AdActivity.
            AdActivity activity = (AdActivity) Robolectric.buildActivity(
                    Class.forName(started[0].getComponent().getClassName()).asSubclass(AdActivity.class), started[0]).setup().get();
            // Marks the window visible to the app; idling the main looper then runs what setup and
            // this call have queued.
            activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("shown " + activity.ad.format + " in " + activity.getClass().getSimpleName()
                    + ", advertising id " + AdIdStore.googleAdId + ", creative url " + activity.ad.offer.creativeUrl
                    + ", creative file " + activity.ad.creativeFile + ", secondary file " + activity.ad.secondaryFile);
            // Only direct children of adView are checked, and every Button among them is clicked.
            for (int i = 0; i < activity.adView.getChildCount(); i++) {
                View child = activity.adView.getChildAt(i);
                if (child instanceof Button) {
                    child.performClick();
                }
            }
            // the close event leaves the provider's worker thread before this one ends
            CountDownLatch tracked = new CountDownLatch(1);
            PlacementRouter.forPlacement(publisher, activity.ad.placementId).workerHandler.post(tracked::countDown);
            tracked.await(10, TimeUnit.SECONDS);
        }
    }
}
