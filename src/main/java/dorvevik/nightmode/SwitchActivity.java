/*
 * Shows a single power button that starts the night-screen service and then hands off to the
 * settings screen, or forwards straight to settings when the service is already running. On API 23
 * and later, starting requires the draw-over-other-apps permission, so a tap without it opens the
 * system overlay-permission page for this package instead. The static save helpers each write one
 * value under a fixed key into its own private SharedPreferences file, using apply() so the disk
 * write happens asynchronously.
 */
package dorvevik.nightmode;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

public class SwitchActivity extends AppCompatActivity {

    /**
     * Reassigned by every save helper call, so after a call these fields refer to whichever
     * preferences file was written last.
     */
    static SharedPreferences preferences;
    /**
     * Set in onCreate and cleared in onDestroy; the status-bar block in onCreate declares a local
     * variable that shadows this field.
     */
    static Window window;
    static SharedPreferences.Editor editor;


    /**
     * Does nothing below API 23. The caller must re-check the permission afterwards, because the
     * settings page returns no result here.
     */
    public static void requestOverlayPermission(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            Toast.makeText(context,"Please grant the app permission to draw over other apps", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.setAction("android.settings.action.MANAGE_OVERLAY_PERMISSION");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            // NEW_TASK is required because the click handler passes the application context, and
            // starting an activity from a non-activity context without this flag throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the permission page out of the back stack
            // and the recents list once the user leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);
        }
    }

    /**
     * booleanvalue is unboxed by putBoolean, so passing null throws a NullPointerException instead
     * of storing anything.
     */
    public static void saveServiceStatus(Context context , Boolean booleanvalue) {
        preferences = context.getSharedPreferences("ServiceStatus_Name", MODE_PRIVATE);
        editor = preferences.edit();
        editor.putBoolean("ServiceStatus_Key", booleanvalue);
        editor.apply();
    }

    /**
     * The string is stored verbatim, with no parsing or range check.
     */
    public static void saveTransparency(Context context , String str) {
        preferences = context.getSharedPreferences("Transparency_Name", MODE_PRIVATE);
        editor = preferences.edit();
        editor.putString("Transparency_Key", str);
        editor.apply();
    }

    public static void saveIntensityStatus(Context context , Boolean booleanvalue) {
        preferences = context.getSharedPreferences("IntensityStatus_Name", MODE_PRIVATE);
        editor = preferences.edit();
        editor.putBoolean("IntensityStatus_Key", booleanvalue);
        editor.apply();
    }

    public static void saveCmTransparency(Context context , String str) {
        preferences = context.getSharedPreferences("CMTransparency_Name", MODE_PRIVATE);
        editor = preferences.edit();
        editor.putString("CMTransparency_Key", str);
        editor.apply();
    }

    public static void saveServiceStatusbarStatus(Context context , Boolean booleanvalue) {
        preferences = context.getSharedPreferences("ServiceStatusbarStatus_Name", MODE_PRIVATE);
        editor = preferences.edit();
        editor.putBoolean("ServiceStatusbarStatus_Key", booleanvalue);
        editor.apply();
    }

    public static void saveServiceMode(Context context , String str) {
        preferences = context.getSharedPreferences("ServiceMode_Color", MODE_PRIVATE);
        editor = preferences.edit();
        editor.putString("ServiceMode_Key", str);
        editor.apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        window=getWindow();

        //Clear this activity when already running night mode
        if(NightModeUtils.isServiceRunning(getApplicationContext())){
            startActivity(new Intent(this, SettingActivity.class));
            finish();
        }

        // Setting View To The Main Activity With Its XML File
        setContentView(R.layout.activity_switch);

        // Implementing The Status Bar Color
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorAccent));
        }

        ImageButton powerButton = findViewById(R.id.BTNMode_On);

        // Setting OnClickListener To The Image Button
        powerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both branches start the service in the same way; only the API 23+ path first
                // checks the overlay permission.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    if(!Settings.canDrawOverlays(getApplicationContext()))
                    {
                        // The activity stays open here, and nothing re-checks the permission when
                        // the user returns, so a second tap is needed to start the service.
                        requestOverlayPermission(getApplicationContext());
                    }
                    else
                    {
                        final Intent intent = new Intent(SwitchActivity.this, NightScreenService.class);
                        intent.setAction(NightModeUtils.ACTION_START_SERVICE);
                        startService(intent);
                        // Settings is opened right after startService, which does not wait for the
                        // service to finish starting.
                        startActivity(new Intent(SwitchActivity.this, SettingActivity.class));
                        finish();
                    }
                }
                else
                {
                    final Intent intent = new Intent(SwitchActivity.this, NightScreenService.class);
                    intent.setAction(NightModeUtils.ACTION_START_SERVICE);
                    startService(intent);
                    startActivity(new Intent(SwitchActivity.this, SettingActivity.class));
                    finish();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference so it does not keep the destroyed activity's window
        // reachable.
        window = null;
    }
}
