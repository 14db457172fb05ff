/*
 * Shows a black full-screen layout and keeps a static handle to its live instance so that static
 * code can finish it through finishIfUp. The start helper launches it from any context, or brings
 * an existing instance forward. While it is started, a battery receiver follows charge level and
 * calls start again each time a charging reading first reaches full. The static field is set in
 * onCreate and cleared in onDestroy, and the receiver is registered in onStart and removed in
 * onStop.
 */
package day.cloudy.apps.darkcharge.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.Log;

import day.cloudy.apps.darkcharge.R;

public class BlackoutActivity extends Activity {
    private static final String TAG = BlackoutActivity.class.getSimpleName();

    /**
     * The instance between onCreate and onDestroy, or null when none exists, so finishIfUp does
     * nothing then.
     */
    private static BlackoutActivity mInstance;

    public static void start(Context context) {
        Log.d(TAG, "start: ");
        Intent intent = new Intent(context, BlackoutActivity.class);
        // NEW_TASK lets a non-activity context start it, and REORDER_TO_FRONT brings an existing
        // instance to the front instead of stacking a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    public static void finishIfUp(){
        Log.d(TAG, "finishIfUp: ");
        if (mInstance != null) {
            Log.d(TAG, "finishIfUp: Is up");
            mInstance.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
        mInstance = this;
        setContentView(R.layout.activity_blackout);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: ");
        final IntentFilter batteryChangedFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        // battery state at once as well as later changes.
        registerReceiver(mBatteryChangedReceiver, batteryChangedFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");
        // This must stay paired with the registration in onStart, since unregistering a receiver
        // that is not registered throws.
        unregisterReceiver(mBatteryChangedReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        mInstance = null;
    }

    private BroadcastReceiver mBatteryChangedReceiver = new BroadcastReceiver() {
        // The last charge fraction handled, in 0..1; starting at -1 makes the first reading always
        // count as a change.
        private float mBatteryPercent = -1f;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive: Action = " + action);
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                // A full status counts as charging, so a device that has topped up on the charger
                // still passes this check.
                boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;

                if (isCharging) {
                    Log.d(TAG, "onReceive: Battery is charging");

                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                    // This gives a fraction, not a percent: level 100 with scale 100 gives 1.0,
                    // and level 45 with scale 100 gives 0.45.
                    float batteryPercent = level / (float) scale;
                    Log.d(TAG, "onReceive: Battery percent = " + batteryPercent);

                    // Acting only on a changed value stops repeated broadcasts at the same level
                    // from relaunching the activity.
                    if (batteryPercent != mBatteryPercent) {
                        mBatteryPercent = batteryPercent;
                        // This is exactly 1 only when level equals scale.
                        if (mBatteryPercent == 1f) {
                            Log.d(TAG, "onReceive: Battery full");
                            BlackoutActivity.start(context);
                        }
                    }
                }
            }
        }
    };
}
