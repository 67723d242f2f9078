/*
 * Drives the settings screen through clicks and slider changes, then checks that three things
 * agree: the saved settings, the widgets and the running overlay. Night mode turns on or off only
 * after runServices carries out the start or stop the screen recorded. Colour, level and status
 * bar changes repaint or re-lay the static overlay views at once. Drawer rows are checked by the
 * intents they start, read one by one from the recorded queue.
 */
package dorvevik.nightmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** The settings screen. */
public class SettingActivityTest extends NightModeHost {

    /**
     * The six colour toggles, in the order of the colour constants.
     */
    private static final int[] MODE_BUTTONS = {R.id.TBBlueMode, R.id.TBRedMode, R.id.TBGreenMode,
            R.id.TBGreyMode, R.id.TBOrangeMode, R.id.TBLimeMode};

    private SettingActivity activity;

    /**
     * A status saved as on makes the screen start night mode when it opens, so the overlay views
     * exist for the live-repaint checks.
     */
    private void openWithNightModeOn() {
        SwitchActivity.saveServiceStatus(app, true);
        activity = openSettings();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Expected colour layer; tint(80, colour) uses alpha 80 × 179 / 100 = 143, 0x8F.
     */
    private int tint(int level, String color) {
        return Color.parseColor(NightModeUtils.INTENSITY_ALPHAS[level] + color);
    }

    /**
     * Night mode counts as on only when the service exists, the saved status agrees and both
     * static switches show it.
     */
    private void assertNightMode(boolean on) {
        assertEquals(on, NightModeUtils.isServiceRunning(app));
        assertEquals(on, NightModeUtils.isServiceEnabled(app));
        assertEquals(on, SettingActivity.onOffSwitch.isChecked());
        assertEquals(on, SettingActivity.drawerSwitch.isChecked());
    }

    /** Only the button with this id is checked; 0 for none. */
    private void assertChecked(int checkedId) {
        // Resource ids are never 0, so assertChecked(0) requires every toggle to be off.
        for (int id : MODE_BUTTONS) {
            assertEquals(id == checkedId, ((ToggleButton) activity.findViewById(id)).isChecked());
        }
    }

    /** Does the host's draw passes until the drawer's animation ends. */
    private void settle(DrawerLayout drawer) {
        // Runs at most 40 frames of 50 ms, two seconds in all, and ends early once the drawer is
        // closed. computeScroll advances the drawer's scroller as each draw pass would.
        for (int frame = 0; frame < 40 && drawer.isDrawerOpen(Gravity.START); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
    }

    @Test
    public void switchesAndDrawerRowTurnNightModeOnAndOffAndMirrorEachOther() {
        activity = openSettings();
        // Starts off because nothing is saved.
        assertNightMode(false);
        SettingActivity.onOffSwitch.performClick();
        // The click only records a start or stop, so the check must wait for runServices.
        runServices();
        assertNightMode(true);
        // The drawer's switch turns off what the main switch turned on, and each reflects the
        // other.
        SettingActivity.drawerSwitch.performClick();
        runServices();
        assertNightMode(false);
        // The whole drawer row toggles too, not just its switch.
        click(R.id.LLDrawerOn_Off);
        runServices();
        assertNightMode(true);
        click(R.id.LLDrawerOn_Off);
        runServices();
        assertNightMode(false);
    }

    @Test
    public void dimSliderShowsSavesAndDimsLiveAndAsksForThePermission() {
        // With the permission granted, moving the slider starts no activity.
        ShadowSettings.setCanDrawOverlays(true);
        openWithNightModeOn();
        ((SeekBar) activity.findViewById(R.id.SBNightdim)).setProgress(70);
        assertEquals("70%", text(R.id.TVDimprogress));
        assertEquals(70, NightModeUtils.getDimLevel(app));
        // The running dim layer is repainted at once, black at 70 × 230 / 100 = 161, 0xA1.
        assertEquals(Color.parseColor(NightModeUtils.DIM_ALPHAS[70] + "000000"), color(NightScreenService.dimView));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Withdrawing the permission makes the next slider change open the overlay permission
        // screen, and the level is still saved.
        ShadowSettings.setCanDrawOverlays(false);
        ((SeekBar) activity.findViewById(R.id.SBNightdim)).setProgress(20);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(20, NightModeUtils.getDimLevel(app));
    }

    @Test
    public void intensitySliderShowsSavesAndTintsLive() {
        // Intensity is on, so the colour layer takes the saved colour rather than black.
        SwitchActivity.saveIntensityStatus(app, true);
        openWithNightModeOn();
        ((SeekBar) activity.findViewById(R.id.SBTempdim)).setProgress(80);
        assertEquals("80%", text(R.id.TVIntprogress));
        assertEquals(80, NightModeUtils.getIntensityLevel(app));
        assertEquals(tint(80, NightModeUtils.getColorMode(app)), color(NightScreenService.colorView));
    }

    @Test
    public void intensitySwitchTintsWithTheSavedColourOrPaintsBlack() {
        SwitchActivity.saveServiceMode(app, NightModeUtils.LIME_COLOR);
        openWithNightModeOn();
        // The default 30 stays unchanged throughout, so only the colour part of the tint moves.
        int level = NightModeUtils.getIntensityLevel(app);
        // Intensity starts off, which disables the slider and leaves every colour unchecked even
        // though lime is saved.
        assertFalse(activity.findViewById(R.id.SBTempdim).isEnabled());
        assertChecked(0);

        SettingActivity.intensitySwitch.performClick();
        assertTrue(NightModeUtils.isIntensityEnabled(app));
        assertTrue(activity.findViewById(R.id.SBTempdim).isEnabled());
        // Turning intensity on checks the saved colour's button and shows its title.
        assertChecked(R.id.TBLimeMode);
        assertEquals(NightModeUtils.LIME_TITLE, text(R.id.TVTemp));
        assertEquals(tint(level, NightModeUtils.LIME_COLOR), color(NightScreenService.colorView));

        SettingActivity.intensitySwitch.performClick();
        assertFalse(NightModeUtils.isIntensityEnabled(app));
        assertFalse(activity.findViewById(R.id.SBTempdim).isEnabled());
        assertChecked(0);
        // Off again, the layer goes black at the same intensity alpha.
        assertEquals(tint(level, "000000"), color(NightScreenService.colorView));
    }

    @Test
    public void colourButtonChecksOnlyItselfSavesAndTintsAlsoWhileNightModeIsOff() {
        openWithNightModeOn();
        // A colour click also turns the intensity switch on.
        click(R.id.TBBlueMode);
        assertChecked(R.id.TBBlueMode);
        assertTrue(SettingActivity.intensitySwitch.isChecked());
        assertEquals(NightModeUtils.BLUE_COLOR, NightModeUtils.getColorMode(app));
        assertEquals(NightModeUtils.BLUE_TITLE, text(R.id.TVTemp));
        assertEquals(tint(NightModeUtils.getIntensityLevel(app), NightModeUtils.BLUE_COLOR), color(NightScreenService.colorView));

        // Night mode is now off, yet the red click below still saves, checks and shows its title.
        SettingActivity.onOffSwitch.performClick();
        runServices();
        click(R.id.TBRedMode);
        assertChecked(R.id.TBRedMode);
        assertEquals(NightModeUtils.RED_COLOR, NightModeUtils.getColorMode(app));
        assertEquals(NightModeUtils.RED_TITLE, text(R.id.TVTemp));
    }

    @Test
    public void statusBarSwitchSavesAndLaysTheOverlayAgainAtOnce() {
        openWithNightModeOn();
        // Status bar is off by default, so the layer starts without FLAG_LAYOUT_IN_SCREEN.
        assertEquals(0, flags(NightScreenService.dimView) & WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        // The switch saves the setting, and both layers are laid again at once with no stop or
        // start.
        SettingActivity.statusBarSwitch.performClick();
        assertTrue(NightModeUtils.isStatusbarEnabled(app));
        assertTrue((flags(NightScreenService.dimView) & WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN) != 0);
        assertTrue((flags(NightScreenService.colorView) & WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN) != 0);
    }

    @Test
    public void reopeningRestoresEveryViewAndStartsASavedNightMode() {
        SwitchActivity.saveServiceStatus(app, true);
        SwitchActivity.saveServiceStatusbarStatus(app, true);
        SwitchActivity.saveIntensityStatus(app, true);
        SwitchActivity.saveTransparency(app, "20");
        SwitchActivity.saveCmTransparency(app, "70");
        SwitchActivity.saveServiceMode(app, NightModeUtils.GREEN_COLOR);
        // Every setting is saved before the screen opens, so all widgets must be filled from
        // storage, and the saved status starts night mode.
        activity = openSettings();
        assertNightMode(true);
        assertTrue(SettingActivity.statusBarSwitch.isChecked());
        assertTrue(SettingActivity.intensitySwitch.isChecked());
        assertEquals("20%", text(R.id.TVDimprogress));
        assertEquals("70%", text(R.id.TVIntprogress));
        assertEquals(20, ((SeekBar) activity.findViewById(R.id.SBNightdim)).getProgress());
        assertEquals(70, ((SeekBar) activity.findViewById(R.id.SBTempdim)).getProgress());
        assertTrue(activity.findViewById(R.id.SBTempdim).isEnabled());
        assertChecked(R.id.TBGreenMode);
        assertEquals(NightModeUtils.GREEN_TITLE, text(R.id.TVTemp));
    }

    @Test
    public void drawerLinksOpenTheirScreens() {
        activity = openSettings();
        click(R.id.LLShareApp);
        // Each click records one started activity. getNextStartedActivity takes them in order, so
        // each check reads the intent from the click just before it.
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The share text sits in the intent the chooser wraps and ends with the app's store id.
        assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).endsWith("id=dorvevik.nightmode"));
        click(R.id.LLRateApp);
        assertEquals("market://details?id=dorvevik.nightmode", shadowOf(app).getNextStartedActivity().getDataString());
        click(R.id.LLMore);
        assertEquals("market://dev?id=DEVELOPER_ID", shadowOf(app).getNextStartedActivity().getDataString());
        click(R.id.LLNotification);
        Intent notification = shadowOf(app).getNextStartedActivity();
        // The app's package is sent under both the plain "app_package" key and
        // Settings.EXTRA_APP_PACKAGE.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notification.getAction());
        assertEquals("dorvevik.nightmode", notification.getStringExtra("app_package"));
        assertEquals("dorvevik.nightmode", notification.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        click(R.id.LLPolicy);
        assertEquals("http://policy.example/dorvevik.nightmode", shadowOf(app).getNextStartedActivity().getDataString());
        click(R.id.LLDemoVideo);
        Intent video = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("http://video.example/dorvevik.nightmode", video.getDataString());
        click(R.id.LLMail);
        // The mail intent is wrapped in a chooser, and its message type narrows the choice to mail
        // apps.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void storeLinksFallBackToTheWebAndMailWithoutAnAppSaysSo() {
        activity = openSettings();
        // From here on, an activity start that nothing resolves throws instead of being recorded.
        shadowOf(app).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Browser";
        String[] pages = {"https://play.google.com/store/apps/details?id=dorvevik.nightmode",
                "https://play.google.com/store/apps/dev?id=DEVELOPER_ID"};
        // Only the web pages resolve, so the store app intents fail and the screen falls back to
        // the matching web page.
        for (String page : pages) {
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        }
        click(R.id.LLRateApp);
        assertEquals(pages[0], shadowOf(app).getNextStartedActivity().getDataString());
        click(R.id.LLMore);
        assertEquals(pages[1], shadowOf(app).getNextStartedActivity().getDataString());
        // Nothing resolves a mail intent, so the screen shows its toast instead.
        click(R.id.LLMail);
        assertEquals("There are no email apps installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void navigationItemAndBackCloseTheDrawerThenBackLeaves() {
        activity = openSettings();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        // Opened without animation, so it is open at once.
        drawer.openDrawer(Gravity.START, false);
        // A menu item added only for this test; performing it runs the navigation listener, which
        // closes the drawer with an animation.
        navigation.getMenu().add(0, 1, 0, "Item");
        navigation.getMenu().performIdentifierAction(1, 0);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        drawer.openDrawer(Gravity.START, false);
        // The first back closes the open drawer and keeps the screen; only the second back
        // finishes it.
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuExitLeavesEvenWithTheDrawerOpen() {
        activity = openSettings();
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        // Lets queued main-thread work run before the menu item fires.
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.Exit, 0);
        assertTrue(activity.isFinishing());
    }
}
