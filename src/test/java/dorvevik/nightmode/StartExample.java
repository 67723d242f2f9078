/*
 * Launches the app as a home screen would and prints the launched screen's name and the state of
 * its visible widgets. The launch intent comes from the manifest, so changing the launcher
 * activity changes what this prints with no edit here.
 */
package dorvevik.nightmode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, not a test: Robolectric is the Android host, and this does the host's part and
 * no more. It starts the activity that the manifest names as MAIN/LAUNCHER and prints what its
 * screen shows. The README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // Null when the manifest names no MAIN/LAUNCHER activity, and the next line then throws.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, postCreate and resume and makes the window visible, so the
        // views exist to print.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    /** Prints each visible view that has one of the app's ids, with its text or checked state. */
    private static void print(View view) {
        // An invisible view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // The top byte of an id is 0x7f for the app's own resources, which leaves out framework
        // ids.
        if (view.getId() != View.NO_ID && view.getId() >>> 24 == 0x7f) {
            // Checkable is tested first because switches and toggles are also TextViews, and their
            // state says more than their label.
            String state = view instanceof Checkable ? (((Checkable) view).isChecked() ? "on" : "off")
                    : view instanceof TextView ? "\"" + ((TextView) view).getText() + "\"" : "";
            System.out.println("  " + view.getResources().getResourceEntryName(view.getId())
                    + " (" + view.getClass().getSimpleName() + ") " + state);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
