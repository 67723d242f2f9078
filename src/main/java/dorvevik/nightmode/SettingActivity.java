/*
 * Runs the settings screen of a screen-dimming overlay: it starts and stops NightScreenService,
 * stores choices through SwitchActivity's save methods, reads them back through NightModeUtils,
 * and repaints the service's static dimView and colorView directly while the service runs.
 * onCreate restores the controls from saved state before attaching their listeners, so restoring
 * values neither re-saves them nor restarts the service. Two on/off switches, one in the page and
 * one in the navigation drawer, mirror each other through their listeners and the drawer row's
 * click case. The class also handles drawer rows for share, rate, mail and settings, plus a banner
 * and a full-screen ad whose display depends on the paused flag kept by onPause and onResume.
 */
package dorvevik.nightmode;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;

public class SettingActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    SeekBar nightDimSeekBar, tempDimSeekBar;
    TextView nightDimText, tempDimText, tempTitleText;
    /**
     * These six toggles act as a one-of-six colour group; the layout does not enforce that, so
     * onClick and the intensity listener set every button's state by hand.
     */
    ToggleButton blueModeButton, redModeButton, greenModeButton, orangeModeButton, limeModeButton, greyModeButton;
    Timer timer;
    InterstitialAd fullScreenAd;
    /**
     * Read by the full-screen ad listener so an ad that finishes loading while the screen is in
     * the background is not shown; starts false and is flipped by onPause and onResume.
     */
    boolean paused = false;
    /**
     * Static, so each onCreate overwrites them with the newest activity's views; the switch
     * listeners below read them back rather than their callback arguments.
     */
    @SuppressLint("StaticFieldLeak")
    public static SwitchButton onOffSwitch, statusBarSwitch, drawerSwitch, intensitySwitch;
    private AdView adView;

    /**
     * Every drawer item only closes the drawer; the item is ignored and true marks it as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Back first closes an open drawer and only leaves the screen when the drawer is already shut.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Central click handler for drawer rows and colour toggles. Cases that just open another
     * screen leave their intent in i for the shared startActivity at the end; cases that launch
     * something themselves either return early or leave i null so nothing is started twice.
     */
    @Override
    public void onClick(View view) {
        Intent i = null;
        switch (view.getId()) {
            case R.id.LLDrawerOn_Off:
                // The row flips the current state of onOffSwitch: on stops the service and saves
                // false, off starts it and saves true, and both switches are then set to match.
                if (onOffSwitch.isChecked()) {
                    stopService(new Intent(SettingActivity.this, NightScreenService.class));
                    SwitchActivity.saveServiceStatus(getApplicationContext(), false);
                    onOffSwitch.setChecked(false);
                    drawerSwitch.setChecked(false);
                } else {
                    // The service is started with ACTION_START, the same action used in onCreate
                    // and in the switch listeners.
                    Intent localIntent = new Intent(SettingActivity.this, NightScreenService.class);
                    localIntent.setAction(NightModeUtils.ACTION_START);
                    startService(localIntent);
                    SwitchActivity.saveServiceStatus(getApplicationContext(), true);
                    onOffSwitch.setChecked(true);
                    drawerSwitch.setChecked(true);
                }
                break;
            case R.id.LLShareApp:
                // Plain-text share of the app's store page, built from the package name and
                // wrapped in a chooser so the user picks the target app.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Night Mode");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                i = Intent.createChooser(sendIntent, "Share app with friends");
                break;
            case R.id.LLRateApp:
                // Tries the store app's scheme first; if no activity can handle it, the catch
                // swaps in the web page, which the trailing startActivity opens.
                try {
                    i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(i);
                    // Returning here skips the trailing startActivity, which would otherwise
                    // launch the same page a second time.
                    return;
                } catch (android.content.ActivityNotFoundException e) {
                    i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                }
                break;
            case R.id.LLNotification:
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    // From Lollipop, the notification settings screen takes the package name and
                    // uid as extras; from Oreo it reads the package from the official extra.
                    i = new Intent();
                    i.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    i.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                    i.putExtra("app_package", getPackageName());
                    i.putExtra("app_uid", getApplicationInfo().uid);
                } else {
                    // Older releases only offer the app details screen
                    i = new Intent();
                    i.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    // The details screen is addressed by a package: URI, and the flags run it in a
                    // new task that is kept out of history and the recents list.
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.setData(Uri.parse("package:" + getPackageName()));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                }
                break;
            case R.id.LLMore:
                // Same store-app-then-web fallback as the rate case, for the developer page.
                try {
                    i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://dev?id=DEVELOPER_ID"));
                    startActivity(i);
                    return;
                } catch (android.content.ActivityNotFoundException e) {
                    i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
                }
                break;
            case R.id.LLPolicy:
                // Opens the policy page for this package in a browser through the shared
                // startActivity.
                i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://policy.example/" + getPackageName()));
                break;
            case R.id.LLDemoVideo:
                // The helper handles the launch itself, so i stays null and nothing more is
                // started.
                NightModeUtils.showDemoVideo(getApplicationContext());
                break;
            case R.id.LLMail:
                // Finds the constant name for the running API level by scanning the public fields
                // of Build.VERSION_CODES for one whose int value equals SDK_INT; fields that
                // cannot be read as int throw and are skipped, a later match replaces an earlier
                // one, and with no match the name stays empty.
                String sCodeName = "";
                for (java.lang.reflect.Field field : Build.VERSION_CODES.class.getFields()) {
                    try {
                        if (field.getInt(null) == Build.VERSION.SDK_INT) sCodeName = field.getName();
                    } catch (Exception ignored) {
                    }
                }
                // Device details go into the subject line, for example manufacturer, model,
                // release and, on API 28, the code name P.
                String sDeviceInfo = Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE + " "
                        + sCodeName;
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Night Mode : " + sDeviceInfo);
                emailIntent.putExtra(Intent.EXTRA_TEXT, "Suggestion Or Problem:-");
                // Started here rather than through i so a missing mail app can be caught and
                // reported with a toast.
                try {
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(SettingActivity.this, "There are no email apps installed.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.TBBlueMode:
                // Each colour case follows the same order: switch intensity on, check only its own
                // toggle, enable the intensity bar, save the colour, repaint, and set the title.
                intensitySwitch.setChecked(true);
                blueModeButton.setChecked(true);
                redModeButton.setChecked(false);
                greenModeButton.setChecked(false);
                orangeModeButton.setChecked(false);
                limeModeButton.setChecked(false);
                greyModeButton.setChecked(false);
                tempDimSeekBar.setEnabled(true);
                tempDimText.setEnabled(true);
                // The colour must be saved before the repaint, because the repaint reads it back
                // through getColorMode.
                SwitchActivity.saveServiceMode(getApplicationContext(), NightModeUtils.BLUE_COLOR);
                // The overlay colour is the alpha prefix picked by the saved intensity level
                // joined to the saved colour string; the level is an index into INTENSITY_ALPHAS,
                // so it must stay inside that array, and the joined text must be accepted by
                // Color.parseColor.
                NightScreenService.colorView.setBackgroundColor(Color.parseColor(NightModeUtils.INTENSITY_ALPHAS[NightModeUtils.getIntensityLevel(getApplicationContext())] + NightModeUtils.getColorMode(getApplicationContext())));
                tempTitleText.setText(NightModeUtils.BLUE_TITLE);
                break;
            case R.id.TBRedMode:
                // Same steps as the blue case, applied to red.
                intensitySwitch.setChecked(true);
                blueModeButton.setChecked(false);
                redModeButton.setChecked(true);
                greenModeButton.setChecked(false);
                orangeModeButton.setChecked(false);
                limeModeButton.setChecked(false);
                greyModeButton.setChecked(false);
                tempDimSeekBar.setEnabled(true);
                tempDimText.setEnabled(true);
                SwitchActivity.saveServiceMode(getApplicationContext(), NightModeUtils.RED_COLOR);
                NightScreenService.colorView.setBackgroundColor(Color.parseColor(NightModeUtils.INTENSITY_ALPHAS[NightModeUtils.getIntensityLevel(getApplicationContext())] + NightModeUtils.getColorMode(getApplicationContext())));
                tempTitleText.setText(NightModeUtils.RED_TITLE);
                break;
            case R.id.TBGreenMode:
                intensitySwitch.setChecked(true);
                blueModeButton.setChecked(false);
                redModeButton.setChecked(false);
                greenModeButton.setChecked(true);
                orangeModeButton.setChecked(false);
                limeModeButton.setChecked(false);
                greyModeButton.setChecked(false);
                tempDimSeekBar.setEnabled(true);
                tempDimText.setEnabled(true);
                SwitchActivity.saveServiceMode(getApplicationContext(), NightModeUtils.GREEN_COLOR);
                NightScreenService.colorView.setBackgroundColor(Color.parseColor(NightModeUtils.INTENSITY_ALPHAS[NightModeUtils.getIntensityLevel(getApplicationContext())] + NightModeUtils.getColorMode(getApplicationContext())));
                tempTitleText.setText(NightModeUtils.GREEN_TITLE);
                break;
            case R.id.TBGreyMode:
                intensitySwitch.setChecked(true);
                blueModeButton.setChecked(false);
                redModeButton.setChecked(false);
                greenModeButton.setChecked(false);
                orangeModeButton.setChecked(false);
                limeModeButton.setChecked(false);
                greyModeButton.setChecked(true);
                tempDimSeekBar.setEnabled(true);
                tempDimText.setEnabled(true);
                SwitchActivity.saveServiceMode(getApplicationContext(), NightModeUtils.GREY_COLOR);
                NightScreenService.colorView.setBackgroundColor(Color.parseColor(NightModeUtils.INTENSITY_ALPHAS[NightModeUtils.getIntensityLevel(getApplicationContext())] + NightModeUtils.getColorMode(getApplicationContext())));
                tempTitleText.setText(NightModeUtils.GREY_TITLE);
                break;
            case R.id.TBOrangeMode:
                intensitySwitch.setChecked(true);
                blueModeButton.setChecked(false);
                redModeButton.setChecked(false);
                greenModeButton.setChecked(false);
                orangeModeButton.setChecked(true);
                limeModeButton.setChecked(false);
                greyModeButton.setChecked(false);
                tempDimSeekBar.setEnabled(true);
                tempDimText.setEnabled(true);
                SwitchActivity.saveServiceMode(getApplicationContext(), NightModeUtils.ORANGE_COLOR);
                NightScreenService.colorView.setBackgroundColor(Color.parseColor(NightModeUtils.INTENSITY_ALPHAS[NightModeUtils.getIntensityLevel(getApplicationContext())] + NightModeUtils.getColorMode(getApplicationContext())));
                tempTitleText.setText(NightModeUtils.ORANGE_TITLE);
                break;
            case R.id.TBLimeMode:
                intensitySwitch.setChecked(true);
                blueModeButton.setChecked(false);
                redModeButton.setChecked(false);
                greenModeButton.setChecked(false);
                orangeModeButton.setChecked(false);
                limeModeButton.setChecked(true);
                greyModeButton.setChecked(false);
                tempDimSeekBar.setEnabled(true);
                tempDimText.setEnabled(true);
                SwitchActivity.saveServiceMode(getApplicationContext(), NightModeUtils.LIME_COLOR);
                NightScreenService.colorView.setBackgroundColor(Color.parseColor(NightModeUtils.INTENSITY_ALPHAS[NightModeUtils.getIntensityLevel(getApplicationContext())] + NightModeUtils.getColorMode(getApplicationContext())));
                tempTitleText.setText(NightModeUtils.LIME_TITLE);
                break;
        }
        // Only cases that left an intent here reach this launch; the rest return early, start
        // their own activity or need none.
        if (i != null)
            startActivity(i);
    }

    /**
     * Builds the screen, starts the ads, restarts the service if needed, restores every control
     * from saved settings and only then attaches listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // The banner's container is revealed only by onAdLoaded, so no empty space shows while the
        // ad is loading or if it fails.
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Reveal the banner container once the ad is there
                View adContainer = SettingActivity.this.findViewById(R.id.CVAdview);
                adContainer.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });

        // The full-screen ad is requested once per creation; its listener shows it as soon as it
        // loads unless the activity is paused.
        fullScreenAd = new InterstitialAd(this);
        AdRequest fullScreenAdRequest = new AdRequest.Builder().build();
        fullScreenAd.setAdUnitId(getString(R.string.home_start_full_screen));
        fullScreenAd.loadAd(fullScreenAdRequest);
        fullScreenAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Only show the full screen ad while the activity is in front
                if (!paused)
                    fullScreenAd.show();
                super.onAdLoaded();
            }
        });

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // If the saved setting says the overlay should be on but the service is not running, it is
        // started again so the screen matches the switch shown.
        if (NightModeUtils.isServiceEnabled(getApplicationContext()) && !NightModeUtils.isServiceRunning(getApplicationContext())) {
            Intent localIntent = new Intent(SettingActivity.this, NightScreenService.class);
            localIntent.setAction(NightModeUtils.ACTION_START);
            startService(localIntent);
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        // syncState after registering the toggle makes the toolbar icon match whether the drawer
        // is open.
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        onOffSwitch = findViewById(R.id.SWOn_off);
        drawerSwitch = navigationView.findViewById(R.id.SWDrawerOn_Off);
        // The drawer switch is set from saved state before its listener is attached, so this
        // restore does not start or stop the service.
        drawerSwitch.setChecked(NightModeUtils.isServiceEnabled(getApplicationContext()));
        drawerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                try {
                    // Turning on starts the service only if the saved state says it is not already
                    // enabled, then saves true and mirrors the state to the page switch; turning
                    // off stops it, saves false and mirrors that.
                    if (drawerSwitch.isChecked()) {

                        if (!NightModeUtils.isServiceEnabled(getApplicationContext())) {
                            Intent localIntent = new Intent(SettingActivity.this, NightScreenService.class);
                            localIntent.setAction(NightModeUtils.ACTION_START);
                            startService(localIntent);
                        }
                        SwitchActivity.saveServiceStatus(getApplicationContext(), true);
                        onOffSwitch.setChecked(true);
                    } else {
                        stopService(new Intent(SettingActivity.this, NightScreenService.class));
                        SwitchActivity.saveServiceStatus(getApplicationContext(), false);
                        onOffSwitch.setChecked(false);
                    }
                } catch (Exception e) {
                }
            }
        });

        // The drawer rows all route to onClick, which tells them apart by view id.
        findViewById(R.id.LLDrawerOn_Off).setOnClickListener(this);
        findViewById(R.id.LLRateApp).setOnClickListener(this);
        findViewById(R.id.LLShareApp).setOnClickListener(this);
        findViewById(R.id.LLMail).setOnClickListener(this);
        findViewById(R.id.LLMore).setOnClickListener(this);
        findViewById(R.id.LLNotification).setOnClickListener(this);
        findViewById(R.id.LLDemoVideo).setOnClickListener(this);
        findViewById(R.id.LLPolicy).setOnClickListener(this);
        // Restored before its listener is attached at the end of onCreate, so this call does not
        // start or stop the service.
        onOffSwitch.setChecked(NightModeUtils.isServiceEnabled(getApplicationContext()));
        statusBarSwitch = findViewById(R.id.SWStatusbarOn_off);
        statusBarSwitch.setChecked(NightModeUtils.isStatusbarEnabled(getApplicationContext()));
        intensitySwitch = findViewById(R.id.SWIntensityOn_Off);
        intensitySwitch.setChecked(NightModeUtils.isIntensityEnabled(getApplicationContext()));
        nightDimText = findViewById(R.id.TVDimprogress);
        // Both labels show the saved level as a percentage, for example a dim level of 40 reads
        // 40%.
        nightDimText.setText(NightModeUtils.getDimLevel(getApplicationContext()) + "%");
        tempDimText = findViewById(R.id.TVIntprogress);
        tempDimText.setText(NightModeUtils.getIntensityLevel(getApplicationContext()) + "%");
        tempTitleText = findViewById(R.id.TVTemp);
        blueModeButton = findViewById(R.id.TBBlueMode);
        greenModeButton = findViewById(R.id.TBGreenMode);
        greyModeButton = findViewById(R.id.TBGreyMode);
        limeModeButton = findViewById(R.id.TBLimeMode);
        orangeModeButton = findViewById(R.id.TBOrangeMode);
        redModeButton = findViewById(R.id.TBRedMode);

        // Only when intensity is on does the saved colour select a toggle and title; if the saved
        // colour matches none of the six, no toggle is checked and the title keeps its layout
        // text.
        if (NightModeUtils.isIntensityEnabled(getApplicationContext())) {
            if (NightModeUtils.getColorMode(getApplicationContext()).equals(NightModeUtils.RED_COLOR)) {
                tempTitleText.setText(NightModeUtils.RED_TITLE);
                redModeButton.setChecked(true);
            } else if (NightModeUtils.getColorMode(getApplicationContext()).equals(NightModeUtils.GREEN_COLOR)) {
                tempTitleText.setText(NightModeUtils.GREEN_TITLE);
                greenModeButton.setChecked(true);
            } else if (NightModeUtils.getColorMode(getApplicationContext()).equals(NightModeUtils.ORANGE_COLOR)) {
                tempTitleText.setText(NightModeUtils.ORANGE_TITLE);
                orangeModeButton.setChecked(true);
            } else if (NightModeUtils.getColorMode(getApplicationContext()).equals(NightModeUtils.LIME_COLOR)) {
                tempTitleText.setText(NightModeUtils.LIME_TITLE);
                limeModeButton.setChecked(true);
            } else if (NightModeUtils.getColorMode(getApplicationContext()).equals(NightModeUtils.GREY_COLOR)) {
                tempTitleText.setText(NightModeUtils.GREY_TITLE);
                greyModeButton.setChecked(true);
            } else if (NightModeUtils.getColorMode(getApplicationContext()).equals(NightModeUtils.BLUE_COLOR)) {
                tempTitleText.setText(NightModeUtils.BLUE_TITLE);
                blueModeButton.setChecked(true);
            }
        }

        blueModeButton.setOnClickListener(this);
        greenModeButton.setOnClickListener(this);
        greyModeButton.setOnClickListener(this);
        limeModeButton.setOnClickListener(this);
        orangeModeButton.setOnClickListener(this);
        redModeButton.setOnClickListener(this);
        nightDimSeekBar = findViewById(R.id.SBNightdim);
        // Progress is restored before the change listeners are attached, so restoring does not
        // save again or ask for the overlay permission.
        nightDimSeekBar.setProgress(NightModeUtils.getDimLevel(getApplicationContext()));
        tempDimSeekBar = findViewById(R.id.SBTempdim);
        tempDimSeekBar.setProgress(NightModeUtils.getIntensityLevel(getApplicationContext()));

        // With intensity off, the intensity bar and its label stay disabled until a colour toggle
        // or the intensity switch enables them.
        if (!NightModeUtils.isIntensityEnabled(getApplicationContext())) {
            tempDimText.setEnabled(false);
            tempDimSeekBar.setEnabled(false);
        }

        nightDimSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                try {
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.canDrawOverlays(getApplicationContext())) {
                            // The request is repeated on each progress change for as long as the
                            // permission is missing.
                            SwitchActivity.requestOverlayPermission(getApplicationContext());
                        }
                    }
                    nightDimText.setText(String.valueOf(i) + "%");
                    // Saved first because the repaint below reads the level back through
                    // getDimLevel.
                    SwitchActivity.saveTransparency(getApplicationContext(), String.valueOf(i));
                    // The live repaint happens only when the page switch is on and the service is
                    // both running and enabled; otherwise the value is just saved for the next
                    // start.
                    if (onOffSwitch.isChecked()) {
                        if (NightModeUtils.isServiceRunning(getApplicationContext()) && NightModeUtils.isServiceEnabled(getApplicationContext())) {
                            // The dim layer is black, 000000, with the alpha prefix chosen by the
                            // saved dim level used as an index into DIM_ALPHAS.
                            NightScreenService.dimView.setBackgroundColor(Color.parseColor(NightModeUtils.DIM_ALPHAS[NightModeUtils.getDimLevel(getApplicationContext())] + "000000"));
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        tempDimSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                try {
                    // Same save-then-repaint order as the dim bar, but the repaint also requires
                    // intensity to be on and uses the saved colour instead of black.
                    tempDimText.setText(String.valueOf(i) + "%");
                    SwitchActivity.saveCmTransparency(getApplicationContext(), String.valueOf(i));
                    if (onOffSwitch.isChecked()) {
                        if (NightModeUtils.isIntensityEnabled(getApplicationContext())) {
                            if (NightModeUtils.isServiceRunning(getApplicationContext()) && NightModeUtils.isServiceEnabled(getApplicationContext())) {
                                NightScreenService.colorView.setBackgroundColor(Color.parseColor(NightModeUtils.INTENSITY_ALPHAS[NightModeUtils.getIntensityLevel(getApplicationContext())] + NightModeUtils.getColorMode(getApplicationContext())));
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        onOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                try {
                    // Mirrors the drawer switch listener: start the service if the saved state
                    // says it is off, save the state, then set the drawer switch to match; turning
                    // off stops the service.
                    if (onOffSwitch.isChecked()) {
                        if (!NightModeUtils.isServiceEnabled(getApplicationContext())) {
                            Intent localIntent = new Intent(SettingActivity.this, NightScreenService.class);
                            localIntent.setAction(NightModeUtils.ACTION_START);
                            startService(localIntent);
                        }
                        SwitchActivity.saveServiceStatus(getApplicationContext(), true);
                        drawerSwitch.setChecked(true);
                    } else {
                        stopService(new Intent(SettingActivity.this, NightScreenService.class));
                        SwitchActivity.saveServiceStatus(getApplicationContext(), false);
                        drawerSwitch.setChecked(false);
                    }
                } catch (Exception e) {
                }
            }
        });
        statusBarSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Both branches save the new status bar setting; only when the service is enabled
                // is the overlay refreshed so it uses the new setting at once.
                if (NightModeUtils.isServiceEnabled(getApplicationContext())) {
                    if (statusBarSwitch.isChecked()) {
                        SwitchActivity.saveServiceStatusbarStatus(getApplicationContext(), true);
                    } else {
                        SwitchActivity.saveServiceStatusbarStatus(getApplicationContext(), false);
                    }
                    NightModeUtils.refreshOverlay(getApplicationContext());
                } else {
                    if (statusBarSwitch.isChecked()) {
                        SwitchActivity.saveServiceStatusbarStatus(getApplicationContext(), true);
                    } else {
                        SwitchActivity.saveServiceStatusbarStatus(getApplicationContext(), false);
                    }
                }
            }
        });
        intensitySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                try {
                    // Turning intensity on enables the intensity bar, saves the flag, repaints
                    // with the saved colour and level, and checks the toggle and title for the
                    // saved colour.
                    if (intensitySwitch.isChecked()) {
                        intensitySwitch.setChecked(true);
                        tempDimSeekBar.setEnabled(true);
                        tempDimText.setEnabled(true);
                        SwitchActivity.saveIntensityStatus(getApplicationContext(), true);
                        NightScreenService.colorView.setBackgroundColor(Color.parseColor(NightModeUtils.INTENSITY_ALPHAS[NightModeUtils.getIntensityLevel(getApplicationContext())] + NightModeUtils.getColorMode(getApplicationContext())));
                        // The saved colour is compared against each of the six in turn; with no
                        // match, no toggle is checked and the title is left as it was.
                        if (NightModeUtils.getColorMode(getApplicationContext()).equals(NightModeUtils.RED_COLOR)) {
                            tempTitleText.setText(NightModeUtils.RED_TITLE);
                            redModeButton.setChecked(true);
                        } else if (NightModeUtils.getColorMode(getApplicationContext()).equals(NightModeUtils.GREEN_COLOR)) {
                            tempTitleText.setText(NightModeUtils.GREEN_TITLE);
                            greenModeButton.setChecked(true);
                        } else if (NightModeUtils.getColorMode(getApplicationContext()).equals(NightModeUtils.ORANGE_COLOR)) {
                            tempTitleText.setText(NightModeUtils.ORANGE_TITLE);
                            orangeModeButton.setChecked(true);
                        } else if (NightModeUtils.getColorMode(getApplicationContext()).equals(NightModeUtils.LIME_COLOR)) {
                            tempTitleText.setText(NightModeUtils.LIME_TITLE);
                            limeModeButton.setChecked(true);
                        } else if (NightModeUtils.getColorMode(getApplicationContext()).equals(NightModeUtils.GREY_COLOR)) {
                            tempTitleText.setText(NightModeUtils.GREY_TITLE);
                            greyModeButton.setChecked(true);
                        } else if (NightModeUtils.getColorMode(getApplicationContext()).equals(NightModeUtils.BLUE_COLOR)) {
                            tempTitleText.setText(NightModeUtils.BLUE_TITLE);
                            blueModeButton.setChecked(true);
                        }
                    } else {
                        // Turning intensity off saves the flag, clears all six toggles and
                        // disables the intensity bar and label.
                        SwitchActivity.saveIntensityStatus(getApplicationContext(), false);
                        intensitySwitch.setChecked(false);
                        blueModeButton.setChecked(false);
                        redModeButton.setChecked(false);
                        greenModeButton.setChecked(false);
                        orangeModeButton.setChecked(false);
                        limeModeButton.setChecked(false);
                        greyModeButton.setChecked(false);
                        tempDimSeekBar.setEnabled(false);
                        tempDimText.setEnabled(false);
                        // The colour layer is repainted as black at the saved intensity alpha.
                        NightScreenService.colorView.setBackgroundColor(Color.parseColor(NightModeUtils.INTENSITY_ALPHAS[NightModeUtils.getIntensityLevel(getApplicationContext())] + "000000"));
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Adds the screen's options menu, which holds the Exit item handled below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.setting_activity_menu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        if (timer != null)
            timer.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.Exit) {
            // Calls the superclass directly, so Exit leaves the screen even when the drawer is
            // open, skipping the drawer check in this class's onBackPressed.
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        paused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        paused = false;
    }
}
