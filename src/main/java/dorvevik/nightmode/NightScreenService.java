/*
 * Keeps two full-screen views in the window manager while night mode is on. One is a black layer
 * with the dim level's alpha. The other is a colour layer with the intensity level's alpha, in the
 * saved colour, or in black when intensity is off. Either start action adds the views once, and
 * destroying the service removes them and clears the running reference. The layout parameters are
 * rebuilt from the saved status bar setting on each call, which is how layOverlay applies a
 * change.
 */
package dorvevik.nightmode;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Draws night mode over every app: a black dim layer and a colour layer, both full screen and
 * letting touches through. SettingActivity repaints the two static views live; they stay assigned
 * after a stop, so repainting them while night mode is off does no harm.
 */
public class NightScreenService extends Service {

    public static View dimView, colorView;
    /** The created service, null once it is destroyed. */
    static NightScreenService runningService;
    /**
     * Stops repeated start commands from adding a second pair of views, and tells layOverlay and
     * onDestroy whether anything is in the window manager.
     */
    private boolean overlayShown;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any start command, so isServiceRunning is true for a created service even
        // when no overlay has been laid.
        runningService = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one with another action, adds no views.
        String action = intent == null ? null : intent.getAction();
        if (NightModeUtils.ACTION_START_SERVICE.equals(action)) {
            // Nothing else saves the status after the power button, and SettingActivity, which
            // opens next, sets its switches from it.
            SwitchActivity.saveServiceStatus(this, true);
        }
        if (!overlayShown && (NightModeUtils.ACTION_START_SERVICE.equals(action) || NightModeUtils.ACTION_START.equals(action))) {
            dimView = new View(this);
            // With dim level 40 this parses "#5C000000": black at alpha 92 of 255.
            dimView.setBackgroundColor(Color.parseColor(NightModeUtils.DIM_ALPHAS[NightModeUtils.getDimLevel(this)] + "000000"));
            colorView = new View(this);
            // With intensity off the colour layer is still laid, black at the intensity alpha, so
            // the intensity level keeps darkening the screen.
            String color = NightModeUtils.isIntensityEnabled(this) ? NightModeUtils.getColorMode(this) : "000000";
            colorView.setBackgroundColor(Color.parseColor(NightModeUtils.INTENSITY_ALPHAS[NightModeUtils.getIntensityLevel(this)] + color));
            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            windowManager.addView(dimView, overlayParams());
            windowManager.addView(colorView, overlayParams());
            overlayShown = true;
        }
        // Android recreates a killed service and delivers the last intent again, so the overlay
        // comes back from the saved settings.
        return START_REDELIVER_INTENT;
    }

    /** Lays both layers again with the saved status bar setting. */
    void layOverlay() {
        if (overlayShown) {
            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            windowManager.updateViewLayout(dimView, overlayParams());
            windowManager.updateViewLayout(colorView, overlayParams());
        }
    }

    private WindowManager.LayoutParams overlayParams() {
        // Android 8.0 and later accept only TYPE_APPLICATION_OVERLAY for app-drawn overlays; older
        // versions take the system overlay type.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        // Neither focusable nor touchable, so keys and touches go to the apps beneath.
        int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        if (NightModeUtils.isStatusbarEnabled(this)) {
            // The whole screen, the status bar included.
            flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        }
        return new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, type, flags, PixelFormat.TRANSLUCENT);
    }

    @Override
    public void onDestroy() {
        // Only views this instance added are removed; a service that was created but never started
        // has none.
        if (overlayShown) {
            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            windowManager.removeView(dimView);
            windowManager.removeView(colorView);
        }
        runningService = null;
        super.onDestroy();
    }
}
