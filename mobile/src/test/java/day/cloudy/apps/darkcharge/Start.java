/*
 * Launches the phone app the way a home screen would, with one watch paired and a billing service
 * bound that owns nothing. It lets the main looper run for a second of simulated time, then walks
 * the window's view tree and prints each visible text, marking it disabled when the view is
 * disabled and adding on or off for checkable views.
 */
package day.cloudy.apps.darkcharge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import java.time.Duration;

import com.android.vending.billing.UnpaidBillingService;
import com.google.android.gms.wearable.Wearable;

import day.cloudy.apps.darkcharge.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Starts the phone app as its host would, with one watch paired, and prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class Start {
    @Test
    public void start() {
        Application application = RuntimeEnvironment.getApplication();
        // The watch is paired before launch, so the connection started in onStart can find a node.
        Wearable.pair("watch", "Watch", true);
        // Answers the bind intent built by MainActivity with a service that owns nothing, so
        // getPurchases loads ads.
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Billing"), new UnpaidBillingService());
        // Uses the launch intent that the package manager resolves for the package, so it names
        // whatever component the manifest marks as the launcher.
        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        System.out.println("Launching " + launcher.getComponent().getClassName() + ", the screen shows:");
        Activity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Advances the clock by one second so that posted callbacks, such as the node lookup and
        // the settings request, run before printing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        print(activity.getWindow().getDecorView());
    }

    static void print(View view) {
        // A view with no visible rectangle is skipped together with its whole subtree.
        if (!view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // A text view with empty text prints nothing and is not descended into; other view groups
        // are walked recursively.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\""
                    + (view.isEnabled() ? "" : " disabled")
                    + (view instanceof Checkable ? ((Checkable) view).isChecked() ? " on" : " off" : ""));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
