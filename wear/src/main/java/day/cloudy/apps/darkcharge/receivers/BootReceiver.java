/*
 * Checks the battery state when this receiver fires, and opens the blackout screen only if the
 * device is charging or already full. onReceive does no work of its own. It hands the context to
 * the private check, which reads the sticky battery broadcast and then calls
 * BlackoutActivity.start.
 */
package day.cloudy.apps.darkcharge.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

import day.cloudy.apps.darkcharge.activities.BlackoutActivity;

public class BootReceiver extends BroadcastReceiver {
    private static final String TAG = BootReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: ");
        startBlackoutActivityIfCharging(context);
    }

    private void startBlackoutActivityIfCharging(Context context) {
        Log.d(TAG, "startBlackoutActivityIfCharging: ");

        // Sticky broadcast, read the current battery state without registering a receiver
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Passing a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent without
        // registering anything, or null if none has been sent yet.
        Intent batteryStatus = context.registerReceiver(null, ifilter);
        if (batteryStatus == null) {
            Log.d(TAG, "startBlackoutActivityIfCharging: Cancel, receiver returned NULL Intent");
            return;
        }

        // -1 is the fallback when the extra is absent; it matches neither charging state, so
        // nothing starts.
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;

        if (isCharging) {
            // Start the Blackout Activity (applying Dark Charge)
            Log.d(TAG, "startBlackoutActivityIfCharging: Device is charging, start BlackoutActivity");
            BlackoutActivity.start(context);
        }
    }
}
