/*
 * Sends work from this device to a connected host over the Wearable API: either a launch message
 * or a snapshot of the blackout settings. The static helpers start the service with one of two
 * actions, and onHandleIntent picks the matching Runnable and runs it on a new thread. Each
 * Runnable builds its own GoogleApiClient and blocks until it connects, and does nothing if the
 * connection fails. The client is disconnected in the result callback once the send completes.
 */
package day.cloudy.apps.darkcharge.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import day.cloudy.apps.darkcharge.common.Constants;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class SettingsIntentService extends IntentService {
    private static final String TAG = SettingsIntentService.class.getSimpleName();

    /**
     * These action strings are matched only within this class; any other action makes
     * onHandleIntent do nothing.
     */
    private static final String ACTION_LAUNCH_ON_HOST = "action.LAUNCH_ON_HOST";
    private static final String ACTION_SYNC_SETTINGS_TO_HOST = "action.SYNC_SETTINGS_TO_HOST";

    public static void launchOnHost(Context context) {
        Intent intent = new Intent(context, SettingsIntentService.class);
        intent.setAction(ACTION_LAUNCH_ON_HOST);
        context.startService(intent);
    }

    public static void syncSettingsToHost(Context context) {
        Intent intent = new Intent(context, SettingsIntentService.class);
        intent.setAction(ACTION_SYNC_SETTINGS_TO_HOST);
        context.startService(intent);
    }

    /**
     * Reads the three blackout preferences and publishes them as a data item together with the
     * device model and a timestamp. It must run off the main thread, because getGoogleApiClient
     * blocks for up to 30 seconds.
     */
    class SyncSettingsToHostRunnable implements Runnable {
        private final Context context;

        SyncSettingsToHostRunnable(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            final GoogleApiClient googleApiClient = getGoogleApiClient(context);

            if (googleApiClient != null && googleApiClient.isConnected()) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

                boolean enabled = preferences.getBoolean(Constants.KEY_BLACKOUT_ENABLED, false);
                // The defaults here match the ones SettingsListenerService uses when it stores
                // settings from the host, so an unset preference syncs the same value it would
                // have been given.
                int selection = preferences.getInt(Constants.KEY_BLACKOUT_DELAY_SELECTION, Constants.DEFAULT_BLACKOUT_SELECTION);
                int value = preferences.getInt(Constants.KEY_BLACKOUT_DELAY_VALUE, Constants.DEFAULT_BLACKOUT_DELAY);

                PutDataMapRequest request = PutDataMapRequest.create(Constants.PATH_RECEIVE_SETTINGS_FROM_WEARABLE);
                DataMap map = request.getDataMap();

                map.putBoolean(Constants.KEY_BLACKOUT_ENABLED, enabled);
                map.putInt(Constants.KEY_BLACKOUT_DELAY_SELECTION, selection);
                map.putInt(Constants.KEY_BLACKOUT_DELAY_VALUE, value);
                map.putString(Constants.KEY_WEARABLE_MODEL, Build.MODEL);
                // The Data API only reports items whose content changed, so a fresh time value
                // makes each sync count as a change even when the three settings are unchanged.
                map.putLong(Constants.KEY_TIME_MILLIS, System.currentTimeMillis());

                Wearable.DataApi.putDataItem(googleApiClient, request.asPutDataRequest())
                        .setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                            @Override
                            public void onResult(@NonNull DataApi.DataItemResult dataItemResult) {
                                // The client is disconnected only once the put has finished,
                                // because the callback is its last use.
                                googleApiClient.disconnect();
                                if (!dataItemResult.getStatus().isSuccess()) {
                                    Log.e(TAG, "onResult: error syncing settings to host, " +
                                            dataItemResult.getStatus().getStatusCode());
                                }
                            }
                        });
            }
        }
    }

    /**
     * Sends an empty message to the chosen host node on the launch path. The client is
     * disconnected both after the send completes and when no node is found.
     */
    class LaunchOnHostRunnable implements Runnable {
        private final Context context;

        LaunchOnHostRunnable(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            final GoogleApiClient googleApiClient = getGoogleApiClient(context);

            if (googleApiClient != null && googleApiClient.isConnected()) {
                // Null when no node is connected; then no message is sent and the client is disconnected.
                final Node hostNode = getBestNode(googleApiClient);
                if (hostNode != null) {
                    Wearable.MessageApi.sendMessage(googleApiClient,
                            hostNode.getId(), Constants.PATH_LAUNCH_HOST_APPLICATION, null)
                            .setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
                                @Override
                                public void onResult(@NonNull MessageApi.SendMessageResult sendMessageResult) {
                                    googleApiClient.disconnect();
                                    if (!sendMessageResult.getStatus().isSuccess()) {
                                        Log.e(TAG, "onResult: error sending launch on host message, "
                                                + sendMessageResult.getStatus().getStatusCode());
                                    }
                                }
                            });
                } else {
                    googleApiClient.disconnect();
                }
            }
        }
    }

    public SettingsIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "onHandleIntent: action=" + action);

        Runnable runnable = null;
        if (ACTION_LAUNCH_ON_HOST.equals(action)) {
            // The application context is passed because the runnable outlives this call:
            // onHandleIntent returns at once and the IntentService may stop while the thread still
            // runs.
            runnable = new LaunchOnHostRunnable(getApplicationContext());
        } else if (ACTION_SYNC_SETTINGS_TO_HOST.equals(action)) {
            runnable = new SyncSettingsToHostRunnable(getApplicationContext());
        }

        if (runnable != null) {
            // The work runs on its own thread, so onHandleIntent returns before the send finishes
            // and a second intent can start another thread alongside it.
            new Thread(runnable).start();
        }
    }

    /**
     * Builds a client with only the Wearable API and connects synchronously, waiting at most 30
     * seconds. It returns null on any failed connection, so callers must null-check the result and
     * must not call this on the main thread.
     */
    @Nullable
    private GoogleApiClient getGoogleApiClient(Context context) {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context).addApi(Wearable.API).build();

        ConnectionResult connectionResult =
                googleApiClient.blockingConnect(30, TimeUnit.SECONDS);

        if (!connectionResult.isSuccess()) {
            Log.e(TAG, "getGoogleApiClient: error connecting to GoogleApiClient, "
                    + connectionResult.getErrorCode());
            googleApiClient = null;
        }

        return googleApiClient;
    }

    // Prefers a nearby node, otherwise falls back to the last connected node
    @Nullable
    private Node getBestNode(GoogleApiClient googleApiClient) {
        // Stays null when the node list is empty. Example: for nodes [A far, B near, C far] the
        // loop stops at B; for [A far, C far] it ends with C.
        Node bestNode = null;

        NodeApi.GetConnectedNodesResult result =
                Wearable.NodeApi.getConnectedNodes(googleApiClient).await();
        List<Node> nodes = result.getNodes();

        for (Node node : nodes) {
            bestNode = node;
            if (bestNode.isNearby()) {
                break;
            }
        }

        return bestNode;
    }
}
