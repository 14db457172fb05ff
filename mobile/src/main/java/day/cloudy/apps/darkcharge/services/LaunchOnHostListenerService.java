/*
 * Opens the phone's main activity when a Wearable data-layer message arrives on the launch-host
 * path; messages on other paths are only logged.
 */
package day.cloudy.apps.darkcharge.services;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import day.cloudy.apps.darkcharge.activities.MainActivity;
import day.cloudy.apps.darkcharge.common.Constants;

public class LaunchOnHostListenerService extends WearableListenerService {
    private static final String TAG = LaunchOnHostListenerService.class.getSimpleName();

    @Override
    public void onMessageReceived(MessageEvent event) {
        String path = event.getPath();
        Log.d(TAG, "onMessageReceived: path=" + path);

        if (Constants.PATH_LAUNCH_HOST_APPLICATION.equals(path)) {
            Intent intent = new Intent(this, MainActivity.class);

            // NEW_TASK is needed to start an activity from a service context; REORDER_TO_FRONT
            // raises an existing MainActivity instead of stacking another.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            startActivity(intent);
        }
    }
}
