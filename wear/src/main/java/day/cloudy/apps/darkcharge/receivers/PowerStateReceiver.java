/*
 * Starts a blackout screen some time after charging begins and ends it when charging stops. On
 * connect, it reads the enabled flag and delay from default preferences and posts the start to the
 * shared main-thread handler. On disconnect, it clears that handler's queue and finishes any
 * blackout.
 */
package day.cloudy.apps.darkcharge.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import day.cloudy.apps.darkcharge.activities.BlackoutActivity;
import day.cloudy.apps.darkcharge.common.Constants;

public class PowerStateReceiver extends BroadcastReceiver {
    private static final String TAG = PowerStateReceiver.class.getSimpleName();
    // Shared by every broadcast, so a disconnect can cancel the blackout a connect scheduled.
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onReceive(final Context context, Intent intent) {
        final String action = intent.getAction();
        // Any action other than power connected or disconnected is ignored.
        if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
            Log.d(TAG, "onReceive: Power connected");
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            boolean blackoutEnabled = preferences.getBoolean(Constants.KEY_BLACKOUT_ENABLED, false);
            // The flag is checked only here, so turning blackout off later does not cancel a start
            // already posted.
            if (blackoutEnabled) {
                // show our blackout view after the configured delay
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // If power is disconnected before the delay ends, the disconnect branch
                        // removes this runnable so it never runs.
                        BlackoutActivity.start(context);
                    }
                }, preferences.getInt(Constants.KEY_BLACKOUT_DELAY_VALUE, Constants.DEFAULT_BLACKOUT_DELAY));
            }
        } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
            // finish blackout
            Log.d(TAG, "onReceive: Power disconnected");
            // Runs whether or not blackout is enabled.
            mHandler.removeCallbacksAndMessages(null);
            // Pending starts are removed first, so no queued runnable can reopen the blackout
            // after this finish.
            BlackoutActivity.finishIfUp();
        }
    }
}
