/*
 * Launches the watch app in Robolectric the way the launcher would and prints a text outline of
 * what is visible. The test pairs a node in the in-process data layer, finds the launcher activity
 * through the package manager, builds it through setup and advances the main looper one simulated
 * second. print then walks the decor view depth-first, so the output follows view order. The round
 * 227dp qualifier in @Config sets the screen the layouts are measured against.
 */
package day.cloudy.apps.darkcharge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import java.time.Duration;

import com.google.android.gms.wearable.Wearable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Starts the watch app as its host would, with one phone paired, and prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w227dp-h227dp-round")
public class Start {
    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // Paired before launch, so the app already sees one connected, nearby node when its
        // screens start.
        Wearable.pair("phone", "Phone", true);
        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        System.out.println("Launching " + launcher.getComponent().getClassName() + ", the screen shows:");
        // asSubclass throws ClassCastException if the launcher component is not an Activity.
        Class<? extends Activity> activityClass = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();
        // Runs main-looper tasks that fall due within one simulated second, so work posted or
        // delayed during startup shows up in the output.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        print(activity.getWindow().getDecorView());
    }

    static void print(View view) {
        // A view with no visible rectangle is skipped together with all its children.
        if (!view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // The TextView check comes first, so a CheckBox that has a label prints the label, not its
        // state; only a Checkable with empty or no text reaches the next branch.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\"");
        } else if (view instanceof Checkable) {
            System.out.println("  " + view.getClass().getSimpleName() + (((Checkable) view).isChecked() ? " on" : " off"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else {
            // Leaves that are neither text nor Checkable, such as images, print only their class
            // name.
            System.out.println("  " + view.getClass().getSimpleName());
        }
    }
}
