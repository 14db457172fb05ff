/*
 * Robolectric tests that drive the watch app against the in-process data layer, with a
 * GoogleApiClient standing in for the phone. Before each test a node named phone is paired and a
 * listener collects into synced every data item written to /receive_settings_from_wearable; the
 * pairing is undone after. Tests act through key presses, clicks, broadcasts, data items and
 * messages, then advance the main looper in simulated time and check started activities, started
 * services, preferences and synced. Robolectric only queues started services, so
 * runStartedServices runs them by hand, and waitFor polls in real time for work done on other
 * threads.
 */
package day.cloudy.apps.darkcharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.wearable.activity.ConfirmationActivity;
import android.support.wearable.view.WearableListView;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Checkable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import day.cloudy.apps.darkcharge.activities.BlackoutActivity;
import day.cloudy.apps.darkcharge.activities.BlackoutDelayActivity;
import day.cloudy.apps.darkcharge.activities.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WatchAppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same default preferences SettingsAdapter reads, so tests can seed settings before an
     * activity starts and check what the app saved.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Built on the same application as the app, so in the shared in-process data layer it acts as
     * the phone side of each put and message.
     */
    private final GoogleApiClient phone = new GoogleApiClient.Builder(app).addApi(Wearable.API).build();
    /** Watch settings that reached the phone. */
    private final List<DataMap> synced = new ArrayList<>();

    @Before
    public void pairPhone() {
        Wearable.pair("phone", "Phone", true);
        phone.blockingConnect(1, TimeUnit.SECONDS);
        // Only items at /receive_settings_from_wearable are recorded, so the
        // /receive_settings_from_host items that phoneSends writes are not counted as arrivals.
        Wearable.DataApi.addListener(phone, new DataApi.DataListener() {
            @Override
            public void onDataChanged(DataEventBuffer events) {
                for (DataEvent event : events) {
                    if ("/receive_settings_from_wearable".equals(event.getDataItem().getUri().getPath())) {
                        synced.add(DataMapItem.fromDataItem(event.getDataItem()).getDataMap());
                    }
                }
            }
        });
    }

    @After
    public void unpairPhone() {
        // The node list is static and outlives each test, so the pairing is undone here; if a test
        // already unpaired, findNode gives null and removing null changes nothing.
        Wearable.unpair("phone");
    }

    /**
     * Advances the simulated clock and runs main-looper tasks due by then; idle(0) runs only what
     * is already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the services the app started, as Android would, and waits for their threads' work to arrive. */
    @SuppressWarnings("unchecked")
    private void runStartedServices(int arrivals) throws Exception {
        // getNextStartedService removes each intent it returns, so each start runs once; a service
        // started synchronously inside startCommand joins the queue and runs in this same loop.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // Runs create and then onStartCommand with flags 0 and start id 1.
            Robolectric.buildService(service, intent).create().startCommand(0, 1);
        }
        // With arrivals 0 the condition already holds, so this only runs one idle and returns at
        // once.
        waitFor(() -> synced.size() >= arrivals);
    }

    /** Gives the services' threads up to five seconds to get done there, running what they post. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 250 passes of 20 ms cap the wait at about five seconds; a timeout does not fail here,
        // the caller's asserts do.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            // Each pass runs what the other threads posted to the main looper, which is where
            // data-layer callbacks such as the synced listener run.
            idle(0);
        }
        // One more pass runs tasks posted just as the condition turned true.
        idle(0);
    }

    private static boolean key(Activity activity, int keyCode) {
        // Calls onKeyDown directly, so the result is exactly what the activity reported; the two
        // seconds after let delayed work such as list scrolling finish first.
        boolean handled = activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        idle(2000);
        return handled;
    }

    private static WearableListView list(Activity activity) {
        // The home screen and the delay screen both give their list the id android.R.id.list, so
        // one helper serves both.
        return (WearableListView) activity.findViewById(android.R.id.list);
    }

    private Intent nextStartedActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    private void phoneSends(String path, boolean enabled) {
        PutDataMapRequest request = PutDataMapRequest.create(path);
        request.getDataMap().putBoolean("blackout_enabled", enabled);
        request.getDataMap().putInt("blackout_delay_selection", 1);
        // Selection 1 with value 15000 are the numbers
        // phoneSettingsAreStoredAndStartBlackoutWhenEnabledAndDocked checks were stored.
        request.getDataMap().putInt("blackout_delay_value", 15000);
        Wearable.DataApi.putDataItem(phone, request.asPutDataRequest());
        // Runs the main-looper delivery of the put before the caller goes on to run services.
        idle(0);
    }

    @Test
    public void mainShowsHomeThenOpenOnPhoneAndPassesKeysToThePageShown() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // Page 0 is the home list, shown first, with two rows.
        assertEquals(2, list(activity).getAdapter().getItemCount());
        // An unused key is handled neither by the page shown nor by the default handling, so false
        // comes back.
        assertFalse(key(activity, KeyEvent.KEYCODE_A));
        pager.setCurrentItem(1);
        idle(2000);
        // NAVIGATE_OUT is handled once page 1 is the page shown, and it finishes the activity.
        assertTrue(key(activity, KeyEvent.KEYCODE_NAVIGATE_OUT));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void blackScreenRowFlipsSettingSyncsAndRedraws() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One arrival is awaited because the toggle makes the app start a service whose sync
        // reaches the phone from another thread.
        list(activity).findViewHolderForAdapterPosition(0).itemView.performClick();
        runStartedServices(1);
        assertTrue(preferences.getBoolean("blackout_enabled", false));
        assertTrue(synced.get(0).getBoolean("blackout_enabled", false));
        // The preferences held no delay yet, so the synced 0 and 5000 are the app's defaults.
        assertEquals(0, synced.get(0).getInt("blackout_delay_selection", -1));
        assertEquals(5000, synced.get(0).getInt("blackout_delay_value", -1));
        assertEquals(android.os.Build.MODEL, synced.get(0).getString("wearable_model"));
        // The holder is fetched again after the sync, to check the row was redrawn with its toggle
        // on.
        View row = list(activity).findViewHolderForAdapterPosition(0).itemView;
        assertTrue(((Checkable) row.findViewById(android.R.id.checkbox)).isChecked());
    }

    @Test
    public void homeKeysMoveWithinBoundsSelectAndFinish() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // PREVIOUS on the first row is still reported handled; with two rows, NEXT, NEXT goes 0 to
        // 1 and then stays at 1, and NAVIGATE_IN there opens the delay screen.
        assertTrue(key(activity, KeyEvent.KEYCODE_NAVIGATE_PREVIOUS));
        assertTrue(key(activity, KeyEvent.KEYCODE_NAVIGATE_NEXT));
        assertTrue(key(activity, KeyEvent.KEYCODE_NAVIGATE_NEXT));
        key(activity, KeyEvent.KEYCODE_NAVIGATE_IN);
        assertEquals(BlackoutDelayActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        // NAVIGATE_OUT on the home page finishes the activity.
        key(activity, KeyEvent.KEYCODE_NAVIGATE_OUT);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void delayListOpensOnSavedRowAndTapSavesSyncsAndFinishes() throws Exception {
        preferences.edit().putInt("blackout_delay_selection", 2).apply();
        Activity activity = Robolectric.buildActivity(BlackoutDelayActivity.class).setup().get();
        // Runs what the activity posted during setup before the row is clicked.
        idle(0);
        list(activity).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(30000, preferences.getInt("blackout_delay_value", 0));
        assertEquals(app.getString(R.string.selection_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // The toast and finish are checked first; the sync is awaited after, since it comes from a
        // started service.
        runStartedServices(1);
        assertEquals(2, synced.get(0).getInt("blackout_delay_selection", -1));
    }

    @Test
    public void delayKeysMoveWithinBoundsAndOutLeavesUnsaved() {
        Activity activity = Robolectric.buildActivity(BlackoutDelayActivity.class).setup().get();
        key(activity, KeyEvent.KEYCODE_NAVIGATE_PREVIOUS);
        for (int i = 0; i < 3; i++) {
            key(activity, KeyEvent.KEYCODE_NAVIGATE_NEXT);
        }
        key(activity, KeyEvent.KEYCODE_NAVIGATE_PREVIOUS);
        key(activity, KeyEvent.KEYCODE_NAVIGATE_IN);
        // The presses end on a row that NAVIGATE_IN saves as selection 1.
        assertEquals(1, preferences.getInt("blackout_delay_selection", -1));

        activity = Robolectric.buildActivity(BlackoutDelayActivity.class).setup().get();
        // A second screen: NEXT moves off the saved row and NAVIGATE_OUT leaves, and the stored
        // selection stays 1, so moving alone saves nothing.
        key(activity, KeyEvent.KEYCODE_NAVIGATE_NEXT);
        key(activity, KeyEvent.KEYCODE_NAVIGATE_OUT);
        assertTrue(activity.isFinishing());
        assertEquals(1, preferences.getInt("blackout_delay_selection", -1));
    }

    /** Swipes to the second page and presses NAVIGATE_IN there. */
    private Activity openOnPhone() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        // Two simulated seconds let the pager settle on page 1 before the key goes to it.
        idle(2000);
        key(activity, KeyEvent.KEYCODE_NAVIGATE_IN);
        return activity;
    }

    @Test
    public void openOnPhoneSendsLaunchMessageConfirmsAndFinishes() throws Exception {
        Activity activity = openOnPhone();
        Intent confirmation = nextStartedActivity();
        assertEquals(ConfirmationActivity.class.getName(), confirmation.getComponent().getClassName());
        assertEquals(app.getString(R.string.common_open_on_phone), confirmation.getStringExtra(ConfirmationActivity.EXTRA_MESSAGE));
        assertTrue(activity.isFinishing());
        // Runs the queued services; the launch message goes out on another thread, so the next
        // line waits for its service start.
        runStartedServices(0);
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        // The in-process layer delivers a message by starting the app's listener services with the
        // path in the extra named path, so the message to the phone is observed as a started
        // service.
        assertEquals("/launch_host_application", shadowOf(app).getNextStartedService().getStringExtra("path"));
    }

    @Test
    public void powerConnectedStartsBlackoutAfterDelayOnlyWhenEnabledAndDisconnectedFinishesOrCancelsIt() {
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // With blackout not yet enabled, ten simulated seconds pass and nothing starts.
        idle(10000);
        assertNull(nextStartedActivity());
        preferences.edit().putBoolean("blackout_enabled", true).putInt("blackout_delay_value", 15000).apply();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle(14000);
        // With a 15000 ms delay nothing has started at 14 s, and BlackoutActivity starts once the
        // last second passes.
        assertNull(nextStartedActivity());
        idle(1000);
        assertEquals(BlackoutActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        Activity blackout = Robolectric.buildActivity(BlackoutActivity.class).setup().get();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        idle(0);
        // Disconnecting finishes a blackout that is showing.
        assertTrue(blackout.isFinishing());
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        // A connect followed at once by a disconnect cancels the pending start, so a full 15 s
        // later nothing has started.
        idle(15000);
        assertNull(nextStartedActivity());
    }

    private static Intent battery(int status) {
        // Level 100 of scale 100 is a full battery; only the status differs between callers,
        // unless they replace the level.
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_LEVEL, 100).putExtra(BatteryManager.EXTRA_SCALE, 100);
    }

    @Test
    public void bootStartsBlackoutOnlyWhileCharging() {
        // A boot with no battery state yet and a boot while discharging both start nothing; a boot
        // with status FULL counts as charging and starts blackout.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        app.sendStickyBroadcast(battery(BatteryManager.BATTERY_STATUS_DISCHARGING));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(0);
        assertNull(nextStartedActivity());
        app.sendStickyBroadcast(battery(BatteryManager.BATTERY_STATUS_FULL));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(0);
        assertEquals(BlackoutActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void blackoutIsFullScreenAndComesToFrontWhenFullWhileStarted() {
        org.robolectric.android.controller.ActivityController<BlackoutActivity> blackout =
                Robolectric.buildActivity(BlackoutActivity.class).setup();
        assertTrue((blackout.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // While blackout is started, a charging broadcast at full level brings it to the front
        // again.
        app.sendBroadcast(battery(BatteryManager.BATTERY_STATUS_CHARGING));
        idle(0);
        assertEquals(BlackoutActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        blackout.pause().stop();
        // After pause and stop, even a change from 99 to full level starts nothing.
        app.sendBroadcast(battery(BatteryManager.BATTERY_STATUS_CHARGING).putExtra(BatteryManager.EXTRA_LEVEL, 99));
        app.sendBroadcast(battery(BatteryManager.BATTERY_STATUS_CHARGING));
        idle(0);
        assertNull(nextStartedActivity());
    }

    private Intent blackoutAfterPhoneSettings(boolean enabled, Intent dockState) throws Exception {
        if (dockState != null) {
            // The dock state is sent sticky before the settings, so the app can read it when they
            // arrive; it stays sticky for later calls in the same test.
            app.sendStickyBroadcast(dockState);
        }
        phoneSends("/receive_settings_from_host", enabled);
        // Runs the listener services that the in-process layer started for the put; the result is
        // null when no activity was started.
        runStartedServices(0);
        return nextStartedActivity();
    }

    @Test
    public void phoneSettingsAreStoredAndStartBlackoutWhenEnabledAndDocked() throws Exception {
        Intent docked = new Intent(Intent.ACTION_DOCK_EVENT).putExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_DESK);
        assertEquals(BlackoutActivity.class.getName(), blackoutAfterPhoneSettings(true, docked).getComponent().getClassName());
        assertTrue(preferences.getBoolean("blackout_enabled", false));
        // The stored values are the ones phoneSends put, not defaults.
        assertEquals(1, preferences.getInt("blackout_delay_selection", -1));
        assertEquals(15000, preferences.getInt("blackout_delay_value", -1));
    }

    @Test
    public void phoneSettingsStartNoBlackoutUndockedOrWithoutDockState() throws Exception {
        // Without a dock state, and then undocked, no blackout starts, yet the enabled setting is
        // still stored.
        assertNull(blackoutAfterPhoneSettings(true, null));
        Intent undocked = new Intent(Intent.ACTION_DOCK_EVENT).putExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_UNDOCKED);
        assertNull(blackoutAfterPhoneSettings(true, undocked));
        assertTrue(preferences.getBoolean("blackout_enabled", false));
    }

    @Test
    public void disabledPhoneSettingsFinishBlackout() throws Exception {
        Activity blackout = Robolectric.buildActivity(BlackoutActivity.class).setup().get();
        blackoutAfterPhoneSettings(false, null);
        // A put with blackout disabled finishes a blackout that is showing.
        assertTrue(blackout.isFinishing());
    }

    @Test
    public void phoneMessagesLaunchMainOrSyncSettings() throws Exception {
        Wearable.MessageApi.sendMessage(phone, "phone", "/launch_wearable_application", null);
        idle(0);
        runStartedServices(0);
        Intent main = nextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // assertEquals on the whole flag set means no other flags may be added to the start
        // intent.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, main.getFlags());

        Wearable.MessageApi.sendMessage(phone, "phone", "/request_settings_from_wearable", null);
        idle(0);
        // Two passes: the second runs any service that the first pass's services started after its
        // queue was already empty, then waits for the one sync.
        runStartedServices(0);
        runStartedServices(1);
        assertEquals(1, synced.size());
    }

    @Test
    public void openOnPhoneWithoutPhoneSendsNothing() throws Exception {
        Wearable.unpair("phone");
        openOnPhone();
        // Empties the service queue first, so the check below sees only starts made during the
        // half-second wait.
        runStartedServices(0);
        Thread.sleep(500);
        idle(0);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
