/* Stand-in for Google Play services (stubs/play-services-wearable, see README): an in-process data layer. */
package com.google.android.gms.wearable;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataApi {
    public interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    public static class DataItemResult {
        private final Status mStatus;

        DataItemResult(Status status) {
            mStatus = status;
        }

        public Status getStatus() {
            return mStatus;
        }
    }

    private final List<DataListener> mListeners = new CopyOnWriteArrayList<>();
    private final Map<String, DataMap> mItems = new ConcurrentHashMap<>();

    void clear() {
        mListeners.clear();
        mItems.clear();
    }

    public void addListener(GoogleApiClient client, DataListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(GoogleApiClient client, DataListener listener) {
        mListeners.remove(listener);
    }

    /** Stores the item; when it differs from the stored one, listeners and listener services get it. */
    public PendingResult<DataItemResult> putDataItem(final GoogleApiClient client, PutDataRequest request) {
        final DataItem item = request.mItem;
        // Items are keyed by path alone, so puts from different nodes share one entry; the real
        // data layer keys items by full URI.
        DataMap stored = mItems.put(item.getUri().getPath(), item.mDataMap);
        if (stored == null || !stored.sameAs(item.mDataMap)) {
            Wearable.onMainLooper(new Runnable() {
                @Override
                public void run() {
                    for (DataListener listener : mListeners) {
                        listener.onDataChanged(new DataEventBuffer(new DataEvent(item)));
                    }
                    Wearable.deliver(client.getContext(), new Intent()
                            .putExtra(WearableListenerService.EXTRA_PATH, item.getUri().getPath())
                            .putExtra(WearableListenerService.EXTRA_DATA_MAP, item.mDataMap.mBundle));
                }
            });
        }
        // Status 0 is returned in every case here; the real API can report a failed put.
        return new PendingResult<>(new DataItemResult(new Status(0)));
    }
}
