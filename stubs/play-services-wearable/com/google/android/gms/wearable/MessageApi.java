/* Stand-in for Google Play services (stubs/play-services-wearable, see README): an in-process data layer. */
package com.google.android.gms.wearable;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class MessageApi {
    /** The status code for a node that is not connected. */
    private static final int TARGET_NODE_NOT_CONNECTED = 4000;

    public static class SendMessageResult {
        private final Status mStatus;

        SendMessageResult(Status status) {
            mStatus = status;
        }

        public Status getStatus() {
            return mStatus;
        }
    }

    public PendingResult<SendMessageResult> sendMessage(final GoogleApiClient client, String nodeId,
                                                        String path, byte[] data) {
        if (Wearable.findNode(nodeId) == null) {
            return new PendingResult<>(new SendMessageResult(new Status(TARGET_NODE_NOT_CONNECTED)));
        }
        final Intent event = new Intent()
                .putExtra(WearableListenerService.EXTRA_PATH, path)
                .putExtra(WearableListenerService.EXTRA_DATA, data);
        Wearable.onMainLooper(new Runnable() {
            @Override
            public void run() {
                // The message is delivered inside this process with the sender's context, not to a
                // separate node as with the real API.
                Wearable.deliver(client.getContext(), event);
            }
        });
        return new PendingResult<>(new SendMessageResult(new Status(0)));
    }
}
