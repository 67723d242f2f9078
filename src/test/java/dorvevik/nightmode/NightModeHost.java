/*
 * Base for the screen and service tests. Each test starts with fresh statics. runServices carries
 * out the service stops and then the starts that the app recorded, using one ServiceController as
 * the single service instance. The helpers read the overlay views back from the shadow window
 * manager and pull out a layer's colour and window flags.
 */
package dorvevik.nightmode;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;

import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Does the part of the Android host that Robolectric only records: the service starts and stops
 * that the app asks for. Robolectric keeps the app's static fields from one test to the next, so
 * they are cleared first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class NightModeHost {

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null while no service exists; it belongs to the test instance, and JUnit makes a new one for
     * each test.
     */
    private ServiceController<NightScreenService> service;

    @Before
    public void clearStatics() {
        NightScreenService.runningService = null;
        NightScreenService.dimView = null;
        NightScreenService.colorView = null;
    }

    /** Runs the recorded stops, then the starts, as Android would: one instance, created once. */
    void runServices() {
        ShadowApplication host = shadowOf(app);
        // Each recorded stop destroys the current service; a stop with no service does nothing.
        while (host.getNextStoppedService() != null) {
            if (service != null) {
                service.destroy();
                service = null;
            }
        }
        for (Intent intent; (intent = host.getNextStartedService()) != null; ) {
            // Create runs only for the first start, so later starts reach the same instance and
            // its overlayShown guard.
            if (service == null) {
                service = Robolectric.buildService(NightScreenService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    List<View> overlay() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    static int color(View view) {
        // Assumes the background was set with setBackgroundColor, which gives a ColorDrawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    static int flags(View view) {
        return ((WindowManager.LayoutParams) view.getLayoutParams()).flags;
    }

    SettingActivity openSettings() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Carries out any start the activity asked for during setup, as when night mode was saved
        // as on.
        runServices();
        return activity;
    }
}
