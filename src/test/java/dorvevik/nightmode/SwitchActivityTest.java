/*
 * Checks the launcher screen. It shows the power button when night mode is not running and
 * forwards to settings when it is. The button either asks for the overlay permission, or starts
 * night mode, opens settings and finishes.
 */
package dorvevik.nightmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** The launcher screen and its power button. */
public class SwitchActivityTest extends NightModeHost {

    private SwitchActivity launch() {
        return Robolectric.buildActivity(SwitchActivity.class).setup().get();
    }

    @Test
    public void launchShowsThePowerButton() {
        SwitchActivity activity = launch();
        assertNotNull(activity.findViewById(R.id.BTNMode_On));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void launchWhileNightModeRunsOpensSettings() {
        // The service is only created, never started; a created service already counts as running,
        // so the launcher goes straight to settings and finishes.
        Robolectric.buildService(NightScreenService.class).create();
        SwitchActivity activity = launch();
        assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void powerButtonWithoutPermissionAsksForIt() {
        ShadowSettings.setCanDrawOverlays(false);
        SwitchActivity activity = launch();
        activity.findViewById(R.id.BTNMode_On).performClick();
        assertEquals("Please grant the app permission to draw over other apps", ShadowToast.getTextOfLatestToast());
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());
        // The request names the app through a package: URI, so the system screen opens on this
        // app.
        assertEquals("package:dorvevik.nightmode", request.getDataString());
        // Without the permission no service start is recorded at all.
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void powerButtonStartsNightModeAndOpensSettings() {
        ShadowSettings.setCanDrawOverlays(true);
        SwitchActivity activity = launch();
        activity.findViewById(R.id.BTNMode_On).performClick();
        // Peeking leaves the start queued, so runServices below still carries it out.
        assertEquals(NightModeUtils.ACTION_START_SERVICE, shadowOf(app).peekNextStartedService().getAction());
        assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        runServices();
        assertTrue(NightModeUtils.isServiceRunning(app));
        assertTrue(overlay().contains(NightScreenService.dimView));
        // The start action saved the status as on, so a newly opened settings screen shows both
        // switches on.
        openSettings();
        assertTrue(SettingActivity.onOffSwitch.isChecked());
        assertTrue(SettingActivity.drawerSwitch.isChecked());
    }
}
