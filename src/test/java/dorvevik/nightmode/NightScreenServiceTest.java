/*
 * Checks the overlay laid by a service started directly with ACTION_START, without either screen,
 * and checks that every slider position has a rising alpha. Saved settings are written before the
 * start, since the service reads them only when it first lays the overlay.
 */
package dorvevik.nightmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** The overlay that the service lays, and the alpha prefixes it rests on. */
public class NightScreenServiceTest extends NightModeHost {

    /**
     * Builds its own controller, apart from NightModeHost's, and uses the action that does not
     * save the status.
     */
    private ServiceController<NightScreenService> start() {
        Intent intent = new Intent(app, NightScreenService.class).setAction(NightModeUtils.ACTION_START);
        return Robolectric.buildService(NightScreenService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void overlayTakesSavedLevelsColourAndStatusBarOnceUntilStopped() {
        SwitchActivity.saveTransparency(app, "40");
        SwitchActivity.saveCmTransparency(app, "60");
        SwitchActivity.saveIntensityStatus(app, true);
        SwitchActivity.saveServiceMode(app, NightModeUtils.BLUE_COLOR);
        SwitchActivity.saveServiceStatusbarStatus(app, true);
        ServiceController<NightScreenService> service = start();
        View dimView = NightScreenService.dimView;
        assertTrue(NightModeUtils.isServiceRunning(app));
        // Level 40 gives 40 × 230 / 100 = 92, so the dim layer is black at alpha 0x5C.
        assertEquals(Color.parseColor(NightModeUtils.DIM_ALPHAS[40] + "000000"), color(dimView));
        // Level 60 gives 60 × 179 / 100 = 107, alpha 0x6B, before the blue RRGGBB.
        assertEquals(Color.parseColor(NightModeUtils.INTENSITY_ALPHAS[60] + NightModeUtils.BLUE_COLOR), color(NightScreenService.colorView));
        assertTrue((flags(dimView) & WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN) != 0);
        assertTrue((flags(dimView) & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);

        // A second start must leave exactly one of each view in the window manager.
        service.startCommand(0, 2);
        assertEquals(1, Collections.frequency(overlay(), dimView));
        assertEquals(1, Collections.frequency(overlay(), NightScreenService.colorView));

        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(NightModeUtils.isServiceRunning(app));
        assertFalse(overlay().contains(dimView));
        assertFalse(overlay().contains(NightScreenService.colorView));
    }

    @Test
    public void intensityOffPaintsTheColourLayerBlackBelowTheStatusBar() {
        // Nothing is saved, so intensity and status bar are off and the level is the default 30.
        start();
        View colorView = NightScreenService.colorView;
        int level = NightModeUtils.getIntensityLevel(app);
        assertEquals(Color.parseColor(NightModeUtils.INTENSITY_ALPHAS[level] + "000000"), color(colorView));
        assertEquals(0, flags(colorView) & WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
    }

    @Test
    public void everySliderLevelHasAnAlphaThatGrowsWithIt() {
        SettingActivity activity = openSettings();
        for (String[] alphas : new String[][] {NightModeUtils.DIM_ALPHAS, NightModeUtils.INTENSITY_ALPHAS}) {
            for (int level = 1; level < alphas.length; level++) {
                // Both sides use black, so only the alpha prefix differs between neighbouring
                // levels.
                assertTrue(Color.alpha(Color.parseColor(alphas[level] + "000000")) > Color.alpha(Color.parseColor(alphas[level - 1] + "000000")));
            }
        }
        // A seek bar runs from 0 to max, so max + 1 positions must match the 101 entries.
        assertEquals(NightModeUtils.DIM_ALPHAS.length, activity.nightDimSeekBar.getMax() + 1);
        assertEquals(NightModeUtils.INTENSITY_ALPHAS.length, activity.tempDimSeekBar.getMax() + 1);
    }
}
