package day.cloudy.apps.darkcharge.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

import day.cloudy.apps.darkcharge.activities.MainActivity;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchOnHostListenerServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The watch sends a message; the data layer starts the listener service with it. */
    private Intent watchStartedActivity(String path) {
        Wearable.pair("watch", "Watch", true);
        GoogleApiClient watch = new GoogleApiClient.Builder(app).addApi(Wearable.API).build();
        watch.blockingConnect(1, TimeUnit.SECONDS);
        Wearable.MessageApi.sendMessage(watch, "watch", path, null);
        // sendMessage posts its delivery rather than running it, so without idling no service
        // intent would be recorded yet.
        shadowOf(Looper.getMainLooper()).idle();
        Intent event = shadowOf(app).getNextStartedService();
        Robolectric.buildService(LaunchOnHostListenerService.class, event).create().startCommand(0, 1);
        return shadowOf(app).getNextStartedActivity();
    }

    @After
    public void unpairWatch() {
        // Pairing is kept in Wearable's static state, so it would otherwise carry into the next
        // test.
        Wearable.unpair("watch");
    }

    @Test
    public void launchHostMessageOpensMainActivity() {
        Intent intent = watchStartedActivity("/launch_host_application");
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Flags are compared exactly, so any added or missing flag fails.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, intent.getFlags());
    }

    @Test
    public void otherPathsDoNothing() {
        assertNull(watchStartedActivity("/request_settings_from_wearable"));
    }
}
