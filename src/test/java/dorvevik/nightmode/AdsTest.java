/*
 * Checks how SettingActivity's ads follow its lifecycle. A full-screen ad shows once it loads
 * while the screen is in front. The banner container is hidden while paused, shown again on resume
 * and emptied on destroy.
 */
package dorvevik.nightmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The ads, as SettingActivity drives the ad SDK's stand-in. */
public class AdsTest extends NightModeHost {

    @Test
    public void fullScreenAdShowsWhenItLoadsInFront() {
        Robolectric.buildActivity(SettingActivity.class).setup();
        // Runs the main-thread work queued during setup, so the ad's load callback has run before
        // the dialog is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pausedScreenHoldsTheBannerAndSkipsTheFullScreenAd() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).create().start().resume();
        View container = controller.get().findViewById(R.id.CVAdview);
        // Pausing before the queue runs means the load finishes while the screen is not in front,
        // so no full-screen dialog may appear.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, container.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        controller.pause().stop().destroy();
        assertEquals(0, ((ViewGroup) controller.get().findViewById(R.id.adView)).getChildCount());
    }
}
