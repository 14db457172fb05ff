/*
 * Exercises MainActivity under Robolectric against a paired watch and a scriptable billing
 * service. Each test pairs a node named watch beforehand and unpairs it afterwards. The launch
 * helper binds the given billing stub, or makes billing unbindable, starts the activity through
 * the launcher alias, and drains the main looper. The other helpers put data items as the watch,
 * drain the paths delivered to the app's listener service, and read the toolbar, the controls and
 * the menu.
 */
package day.cloudy.apps.darkcharge.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.UnpaidBillingService;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import day.cloudy.apps.darkcharge.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The same action MainActivity binds to in onCreate.
     */
    private static final String BILLING = "com.android.vending.billing.InAppBillingService.BIND";
    /**
     * Names the launcher alias, so every launch goes through onCreate's component rewrite.
     */
    private static final ComponentName LAUNCHER = new ComponentName("day.cloudy.apps.darkcharge", "day.cloudy.apps.darkcharge.Launcher");

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A separate client connected in pairWatch; tests put watch-side data items through it and
     * listen on it for what the activity puts.
     */
    private final GoogleApiClient watch = new GoogleApiClient.Builder(app).addApi(Wearable.API).build();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** The Play Store as a test answers: the remove-ads SKU owned or not, and a buy intent. */
    private static class Billing extends IInAppBillingService.Stub {
        private final boolean owned;

        Billing(boolean owned) {
            this.owned = owned;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            // Starts from the no-purchases answer and appends the remove-ads SKU when owned is
            // set.
            Bundle bundle = new UnpaidBillingService().getPurchases(apiVersion, packageName, type, token);
            if (owned) {
                bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").add(MainActivity.SKU_REMOVE_ADS);
            }
            return bundle;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            Bundle bundle = new Bundle();
            // Returns an immutable PendingIntent under BUY_INTENT, so makePurchase finds a sender
            // to start.
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }
    }

    @Before
    public void pairWatch() {
        Wearable.pair("watch", "Watch", true);
        watch.blockingConnect(1, TimeUnit.SECONDS);
    }

    @After
    public void unpairWatch() {
        Wearable.unpair("watch");
    }

    /**
     * A null stub leaves mService null, so neither ads nor premium result from billing. setup runs
     * the lifecycle up to resume, and idle then runs the posted callbacks.
     */
    private void launch(IInAppBillingService.Stub billing) {
        if (billing == null) {
            shadowOf(app).declareActionUnbindable(BILLING);
        } else {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(BILLING).setPackage("com.android.vending"), new ComponentName("com.android.vending", "Billing"), billing);
        }
        controller = Robolectric.buildActivity(MainActivity.class, new Intent().setComponent(LAUNCHER)).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes the same keys onDataChanged reads, on the watch's settings path; idle delivers the
     * change to the activity.
     */
    private void watchSends(String model, boolean enabled, int selection) {
        PutDataMapRequest request = PutDataMapRequest.create("/receive_settings_from_wearable");
        request.getDataMap().putString("wearable_model", model);
        request.getDataMap().putBoolean("blackout_enabled", enabled);
        request.getDataMap().putInt("blackout_delay_selection", selection);
        Wearable.DataApi.putDataItem(watch, request.asPutDataRequest());
        idle();
    }

    /** Paths of the messages and data items that reached this app's listener service. */
    private List<String> sentPaths() {
        List<String> paths = new ArrayList<>();
        // Each call consumes the started services, so a later call sees only newer messages and
        // data items.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            paths.add(intent.getStringExtra("path"));
        }
        return paths;
    }

    private CharSequence subtitle() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getSubtitle();
    }

    private SwitchCompat blackoutSwitch() {
        return (SwitchCompat) activity.findViewById(android.R.id.checkbox);
    }

    private RadioGroup delays() {
        return (RadioGroup) activity.findViewById(R.id.start_delay_rg);
    }

    private Menu menu() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    private void select(int itemId) {
        // Calls the handler directly with the toolbar's menu item instead of clicking it.
        activity.onOptionsItemSelected(menu().findItem(itemId));
        idle();
    }

    @Test
    public void opensFromLauncherConnectingWithControlsDisabledAndRequestsSettings() {
        launch(null);
        assertEquals(activity.getString(R.string.app_name_long), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertEquals(activity.getString(R.string.connecting), subtitle());
        assertFalse(blackoutSwitch().isEnabled());
        assertFalse(delays().isEnabled());
        // Launch produces exactly one settings request.
        assertEquals(List.of("/request_settings_from_wearable"), sentPaths());
    }

    @Test
    public void withoutWatchSaysNotConnectedAndCannotLaunchWearableApp() {
        Wearable.unpair("watch");
        launch(null);
        assertEquals(activity.getString(R.string.not_connected), subtitle());
        assertEquals(activity.getString(R.string.wearable_not_connected), ShadowToast.getTextOfLatestToast());
        select(R.id.item_launch_wearable_app);
        // Two toasts are counted: the not-connected toast from launch and the one from trying to
        // launch the wearable app.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(List.of(), sentPaths());
    }

    @Test
    public void watchSettingsArriveAndShow() {
        launch(null);
        watchSends("Watch 2", true, 2);
        assertEquals("Watch 2", subtitle());
        assertTrue(blackoutSwitch().isEnabled() && blackoutSwitch().isChecked());
        assertTrue(delays().isEnabled());
        assertEquals(R.id.long_delay_rb, delays().getCheckedRadioButtonId());
    }

    @Test
    public void changedSettingsGoToWatch() {
        launch(null);
        watchSends("Watch 2", true, 2);
        final List<DataMap> sent = new ArrayList<>();
        Wearable.DataApi.addListener(watch, new DataApi.DataListener() {
            @Override
            public void onDataChanged(com.google.android.gms.wearable.DataEventBuffer events) {
                for (DataEvent event : events) {
                    if ("/receive_settings_from_host".equals(event.getDataItem().getUri().getPath())) {
                        sent.add(DataMapItem.fromDataItem(event.getDataItem()).getDataMap());
                    }
                }
            }
        });
        // The medium click sends selection 1 with enabled still true, and the switch click then
        // sends enabled false; hence two items, the first carrying 15000 as its delay value.
        activity.findViewById(R.id.medium_delay_rb).performClick();
        blackoutSwitch().performClick();
        idle();
        assertEquals(2, sent.size());
        assertTrue(sent.get(0).getBoolean("blackout_enabled", false));
        assertEquals(1, sent.get(0).getInt("blackout_delay_selection", -1));
        assertEquals(15000, sent.get(0).getInt("blackout_delay_value", -1));
        assertFalse(sent.get(1).getBoolean("blackout_enabled", true));
    }

    @Test
    public void startDelayHelpOpensDialog() {
        launch(null);
        activity.findViewById(R.id.start_delay_help).performClick();
        TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle);
        assertEquals(activity.getString(R.string.start_delay), title.getText().toString());
    }

    @Test
    public void launchWearableAppSendsMessageToWatch() {
        launch(null);
        // Drains the request sent at launch, so only the launch message remains.
        sentPaths();
        select(R.id.item_launch_wearable_app);
        assertEquals(List.of("/launch_wearable_application"), sentPaths());
    }

    @Test
    public void upResolvesMissingOrNoLongerConnectedNode() {
        Wearable.unpair("watch");
        launch(null);
        // Only Up may find the watch: the activity no longer hears of pairing.
        Wearable.CapabilityApi.removeCapabilityListener(watch, activity, "blackout_screen");
        Wearable.pair("watch", "Watch", true);
        // mNode is null here, so Up runs a full lookup, finds the watch and sends the first
        // request.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        idle();
        Wearable.unpair("watch");
        // Re-paired under another name, the watch is expected not to count as the old node, so the
        // second Up looks up again and sends the second request.
        Wearable.pair("watch", "Watch 2", true);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        idle();
        assertEquals(List.of("/request_settings_from_wearable", "/request_settings_from_wearable"), sentPaths());
    }

    @Test
    public void hideIconAsksThenDisablesLauncherAndShowsItAgainWhenUnchecked() {
        launch(null);
        PackageManager packageManager = app.getPackageManager();
        // The first select checks the item and opens the dialog; its negative button must uncheck
        // it again.
        select(R.id.item_hide_icon);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(menu().findItem(R.id.item_hide_icon).isChecked());

        select(R.id.item_hide_icon);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packageManager.getComponentEnabledSetting(LAUNCHER));
        assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(app).getBoolean("hide_icon", false));

        // A third select unchecks the item, which restores the launcher at once without a dialog.
        select(R.id.item_hide_icon);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packageManager.getComponentEnabledSetting(LAUNCHER));
    }

    @Test
    public void adsLoadWithTestDevicesWhenRemoveAdsNotOwned() {
        launch(new UnpaidBillingService());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        // The first AdView log message must contain the given device id.
        assertTrue(ShadowLog.getLogsForTag("AdView").get(0).msg.contains("CDEDC2D1E2E928609F5AFB26A0E26A49"));
        assertTrue(menu().findItem(R.id.item_remove_ads).isVisible());
    }

    @Test
    public void ownedRemoveAdsShowsNoAds() {
        launch(new Billing(true));
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        assertFalse(menu().findItem(R.id.item_remove_ads).isVisible());
    }

    @Test
    public void removeAdsPurchaseMakesPremium() {
        launch(new Billing(false));
        select(R.id.item_remove_ads);
        // The result is delivered directly, with purchase JSON whose productId is the remove-ads
        // SKU.
        activity.onActivityResult(MainActivity.REQUEST_IN_APP_PURCHASE, Activity.RESULT_OK,
                new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + MainActivity.SKU_REMOVE_ADS + "\"}"));
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        assertFalse(menu().findItem(R.id.item_remove_ads).isVisible());
        assertEquals(activity.getString(R.string.thank_you_for_your_purchase),
                ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void moreAppsOpensMarket() {
        launch(null);
        activity.findViewById(R.id.more_apps_koko).performClick();
        assertEquals(Uri.parse("market://details?id=day.cloudy.apps.koko"), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void moreAppsFallsBackToStorePageWithoutMarket() {
        launch(null);
        Uri page = Uri.parse("https://play.google.com/store/apps/details?id=day.cloudy.apps.mru");
        // Only the https page resolves, and checkActivities(true) makes an unresolvable start
        // throw, so the market attempt fails and the fallback runs.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), new ResolveInfo());
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.more_apps_mru).performClick();
        assertEquals(page, shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void lostCapabilityDisablesAndClearsControls() {
        launch(null);
        watchSends("Watch 2", true, 1);
        // Unpairing removes the node from the capability, which disables and clears the controls,
        // and the fresh lookup finds no node.
        Wearable.unpair("watch");
        idle();
        assertFalse(blackoutSwitch().isEnabled() || blackoutSwitch().isChecked());
        assertFalse(delays().isEnabled());
        assertEquals(-1, delays().getCheckedRadioButtonId());
        assertEquals(activity.getString(R.string.not_connected), subtitle());
    }

    @Test
    public void requestToWatchLostOnTheWayShowsCommunicationError() {
        Wearable.unpair("watch");
        launch(null);
        Wearable.pair("watch", "Watch", true);
        // Runs a single queued task after pairing, then unpairs before the rest run, so the
        // settings request fails on its way.
        shadowOf(Looper.getMainLooper()).runOneTask();
        Wearable.unpair("watch");
        idle();
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.communication_error)));
    }

    @Test
    public void startSendsScreenView() {
        launch(null);
        // The tracker log carries the screen name that onStart sets from TAG.
        assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.contains("MainActivity"));
    }

    @Test
    public void stateSurvivesRecreation() {
        launch(null);
        watchSends("Watch 2", true, 2);
        // recreate saves the instance state and builds a new activity from it, so the model,
        // enabled flag and selection come back without the watch sending anything.
        activity = controller.recreate().get();
        assertEquals("Watch 2", subtitle());
        assertTrue(blackoutSwitch().isEnabled() && blackoutSwitch().isChecked());
        assertEquals(R.id.long_delay_rb, delays().getCheckedRadioButtonId());
    }
}
