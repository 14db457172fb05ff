/*
 * Receives messages and data items from the host and turns them into local actions. A launch
 * message opens MainActivity, and a settings request starts SettingsIntentService to push the
 * local settings back. A settings data item is copied into the default SharedPreferences. Blackout
 * is then started if it is enabled and the device is docked, or finished if it is disabled. The
 * private delay handler maps a received selection to its delay value, stores both, and applies the
 * same dock check.
 */
package day.cloudy.apps.darkcharge.services;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;
import com.google.common.primitives.Ints;

import day.cloudy.apps.darkcharge.R;
import day.cloudy.apps.darkcharge.activities.BlackoutActivity;
import day.cloudy.apps.darkcharge.activities.MainActivity;
import day.cloudy.apps.darkcharge.common.Constants;

import java.util.ArrayList;

public class SettingsListenerService extends WearableListenerService {
    private static final String TAG = SettingsListenerService.class.getSimpleName();

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        String path = messageEvent.getPath();
        Log.d(TAG, "onMessageReceived: path=" + path);

        // Paths other than these two are ignored.
        if (Constants.PATH_LAUNCH_WEARABLE_APPLICATION.equals(path)) {
            MainActivity.start(this);
        } else if (Constants.PATH_REQUEST_SETTINGS_FROM_WEARABLE.equals(path)) {
            SettingsIntentService.syncSettingsToHost(this);
        }
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        Log.d(TAG, "onDataChanged: ");

        // Freeze the events so they stay valid after the buffer is released
        ArrayList<DataEvent> events = FreezableUtils
                .freezeIterable(dataEvents);

        // An empty batch needs no work.
        if (events == null || events.isEmpty()) {
            return;
        }

        // Each event is handled on its own; a continue inside the dock checks skips only the
        // current item, not the rest of the batch.
        for (DataEvent event : events) {
            DataItem item = event.getDataItem();
            Uri uri = item.getUri();

            String path = null;
            if (uri != null) {
                path = uri.getPath();
            }
            // Items without a URI, or with an empty path, are skipped.
            if (TextUtils.isEmpty(path)) {
                continue;
            }

            Log.d(TAG, "onDataChanged: path=" + path);

            if (Constants.PATH_RECEIVE_SETTINGS_FROM_HOST.equals(path)) {
                DataMapItem dataMapItem = DataMapItem.fromDataItem(item);
                DataMap map = dataMapItem.getDataMap();

                // Missing keys fall back to disabled and the shared defaults, so a partial map
                // still writes a full set of three values.
                boolean enabled = map.getBoolean(Constants.KEY_BLACKOUT_ENABLED, false);
                int selection = map.getInt(Constants.KEY_BLACKOUT_DELAY_SELECTION, Constants.DEFAULT_BLACKOUT_SELECTION);
                int value = map.getInt(Constants.KEY_BLACKOUT_DELAY_VALUE, Constants.DEFAULT_BLACKOUT_DELAY);

                Log.d(TAG, "onDataChanged: enabled= " +enabled + ", selection=" + selection + ", value=" + value);

                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean(Constants.KEY_BLACKOUT_ENABLED, enabled);
                editor.putInt(Constants.KEY_BLACKOUT_DELAY_SELECTION, selection);
                editor.putInt(Constants.KEY_BLACKOUT_DELAY_VALUE, value);
                // apply updates the in-memory preferences at once and writes to disk later. The
                // settings are stored before the dock check, so they are kept even when blackout
                // does not start.
                editor.apply();

                // Start or finish blackout according to the new enabled state
                if (enabled) {
                    // Blackout is only started when the device is docked
                    Intent dockStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_DOCK_EVENT));
                    // A null result means no dock broadcast has been sent yet.
                    if (dockStatus == null) {
                        // unable to get our dock state to determine if we're in a supported dock
                        Log.d(TAG, "onMessageReceived: Blackout service enabled but unable to determine dock status, do not start BlackoutActivity");
                        continue;
                    }
                    // A missing extra gives -1, which is not EXTRA_DOCK_STATE_UNDOCKED, so an
                    // intent without a dock state counts as docked.
                    int dockState = dockStatus.getIntExtra(Intent.EXTRA_DOCK_STATE, -1);
                    if (dockState == Intent.EXTRA_DOCK_STATE_UNDOCKED) {
                        Log.d(TAG, "onMessageReceived: Blackout service enabled but device is not docked, do not start BlackoutActivity");
                        continue;
                    }

                    Log.d(TAG, "onMessageReceived: Blackout service enabled and device is docked, start BlackoutActivity");

                    BlackoutActivity.start(this);
                } else {
                    Log.d(TAG, "onMessageReceived: Blackout service disabled, finish BlackoutActivity");
                    BlackoutActivity.finishIfUp();
                }
            }
        }
    }

    private void handleBlackoutEnabledChangedFromHost(MessageEvent messageEvent) {
    }

    /**
     * Decodes a four-byte big-endian int from the message payload as an index into
     * blackout_delay_values, stores the index and its value, then applies the same dock rules as
     * onDataChanged. For example, bytes 00 00 00 02 give index 2, and the third array entry is
     * stored as the delay. The payload must hold at least four bytes, and the index must lie
     * within the array.
     */
    private void handleBlackoutDelaySelectionFromHost(MessageEvent messageEvent) {
        // Delay selection index received from the host
        int delaySelection = Ints.fromByteArray(messageEvent.getData());
        int[] delayValues = getResources().getIntArray(R.array.blackout_delay_values);
        int delayValue = delayValues[delaySelection];

        persistBlackoutDelaySettings(delaySelection, delayValue);

        // Enabled is read from what is already stored, because this message carries only the
        // selection.
        boolean enabled = getSharedPreferences().getBoolean(Constants.KEY_BLACKOUT_ENABLED, false);

        // Selection has changed, check if we should start our BlackoutActivity
        if (enabled) {
            Intent dockStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_DOCK_EVENT));
            if (dockStatus == null) {
                // unable to get our dock state to determine if we're in a supported dock
                Log.d(TAG, "onMessageReceived: Blackout service enabled but unable to determine dock status, do not start BlackoutActivity");
                return;
            }
            int dockState = dockStatus.getIntExtra(Intent.EXTRA_DOCK_STATE, -1);
            if (dockState == Intent.EXTRA_DOCK_STATE_UNDOCKED) {
                Log.d(TAG, "onMessageReceived: Blackout service enabled but device is not docked, do not start BlackoutActivity");
                return;
            }

            Log.d(TAG, "onMessageReceived: Blackout service enabled and device is docked, start BlackoutActivity");

            BlackoutActivity.start(this);
        } else {
            Log.d(TAG, "onMessageReceived: Blackout service disabled, finish BlackoutActivity");
            BlackoutActivity.finishIfUp();
        }
    }

    /**
     * Both delay keys are written in one editor, so they are applied together.
     */
    private void persistBlackoutDelaySettings(int delaySelection, int delayValue) {
        Log.d(TAG, "persistBlackoutDelaySettings: sel=" + delaySelection + " val=" + delayValue);
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putInt(Constants.KEY_BLACKOUT_DELAY_SELECTION, delaySelection);
        editor.putInt(Constants.KEY_BLACKOUT_DELAY_VALUE, delayValue);
        editor.apply();
    }

    /**
     * Every read and write here uses the default preferences file, the same one
     * SettingsIntentService reads before it syncs to the host.
     */
    private SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }
}
