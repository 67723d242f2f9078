/*
 * Holds the constants and saved-setting readers that the screens and the overlay service share.
 * Each setting lives in its own SharedPreferences file under one key. When nothing is saved, the
 * readers return defaults: night mode, status bar and intensity off, both levels at 30, and
 * orange. A level is a number from 0 to 100 that indexes one of the two alpha tables. The service
 * joins that prefix with an RRGGBB colour to get an eight-digit string for Color.parseColor.
 */
package dorvevik.nightmode;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Actions, colours and alpha prefixes shared by the screens and NightScreenService, and the saved
 * settings read back from the files and keys that SwitchActivity's save methods write.
 */
public class NightModeUtils {

    /** Sent by SwitchActivity's power button; the service then saves its status as enabled. */
    public static final String ACTION_START_SERVICE = "dorvevik.nightmode.action.START_SERVICE";
    /** Sent by SettingActivity, which saves the status itself. */
    public static final String ACTION_START = "dorvevik.nightmode.action.START";

    /** Colour modes as RRGGBB; the screens put an alpha prefix before them. */
    public static final String BLUE_COLOR = "1E88E5";
    public static final String RED_COLOR = "E53935";
    public static final String GREEN_COLOR = "43A047";
    public static final String GREY_COLOR = "757575";
    public static final String ORANGE_COLOR = "FB8C00";
    public static final String LIME_COLOR = "C0CA33";

    /**
     * Headings shown for each colour mode; the settings screen puts them in its TVTemp view.
     */
    public static final String BLUE_TITLE = "Blue Mode";
    public static final String RED_TITLE = "Red Mode";
    public static final String GREEN_TITLE = "Green Mode";
    public static final String GREY_TITLE = "Grey Mode";
    public static final String ORANGE_TITLE = "Orange Mode";
    public static final String LIME_TITLE = "Lime Mode";

    /** "#AA" prefixes for the dim levels 0 to 100, up to 90% black, so the screen stays readable. */
    public static final String[] DIM_ALPHAS = alphas(0xE6);
    /** "#AA" prefixes for the intensity levels 0 to 100, up to 70% of the colour. */
    public static final String[] INTENSITY_ALPHAS = alphas(0xB3);

    /**
     * Kept as a string because levels are saved as strings and parsed back. 30 gives dim prefix
     * #45 (30 × 230 / 100 = 69) and intensity prefix #35 (30 × 179 / 100 = 53).
     */
    private static final String DEFAULT_LEVEL = "30";

    /**
     * Maps each level to level × strongest / 100, rounded down, as two hex digits. Level 40 with
     * 0xE6 is 9200 / 100 = 92, "#5C", and level 100 is strongest itself. With strongest at 100 or
     * more, each level's alpha is at least one above the last. The length of 101 must stay one
     * more than the sliders' maximum.
     */
    private static String[] alphas(int strongest) {
        String[] alphas = new String[101];
        for (int level = 0; level < alphas.length; level++) {
            alphas[level] = String.format("#%02X", level * strongest / 100);
        }
        return alphas;
    }

    public static boolean isServiceEnabled(Context context) {
        return context.getSharedPreferences("ServiceStatus_Name", Context.MODE_PRIVATE)
                .getBoolean("ServiceStatus_Key", false);
    }

    public static boolean isStatusbarEnabled(Context context) {
        return context.getSharedPreferences("ServiceStatusbarStatus_Name", Context.MODE_PRIVATE)
                .getBoolean("ServiceStatusbarStatus_Key", false);
    }

    public static boolean isIntensityEnabled(Context context) {
        return context.getSharedPreferences("IntensityStatus_Name", Context.MODE_PRIVATE)
                .getBoolean("IntensityStatus_Key", false);
    }

    /**
     * Throws NumberFormatException if the saved string is not a whole number. The service indexes
     * DIM_ALPHAS with the result, so it must stay within 0 to 100.
     */
    public static int getDimLevel(Context context) {
        return Integer.parseInt(context.getSharedPreferences("Transparency_Name", Context.MODE_PRIVATE)
                .getString("Transparency_Key", DEFAULT_LEVEL));
    }

    public static int getIntensityLevel(Context context) {
        return Integer.parseInt(context.getSharedPreferences("CMTransparency_Name", Context.MODE_PRIVATE)
                .getString("CMTransparency_Key", DEFAULT_LEVEL));
    }

    public static String getColorMode(Context context) {
        return context.getSharedPreferences("ServiceMode_Color", Context.MODE_PRIVATE)
                .getString("ServiceMode_Key", ORANGE_COLOR);
    }

    /** True while NightScreenService is created and not yet destroyed. */
    public static boolean isServiceRunning(Context context) {
        // Reads the static that onCreate sets and onDestroy clears, so this is true as soon as the
        // service is created, before any start command.
        return NightScreenService.runningService != null;
    }

    /** Lays the running overlay again, so a changed status bar setting shows at once. */
    public static void refreshOverlay(Context context) {
        // Does nothing when no service exists, so screens may call it whether or not night mode is
        // on.
        if (NightScreenService.runningService != null) {
            NightScreenService.runningService.layOverlay();
        }
    }

    /** Opens the demo video; the context may be the application's, hence the new task. */
    public static void showDemoVideo(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://video.example/" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
