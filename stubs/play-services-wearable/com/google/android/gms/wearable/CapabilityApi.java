/* Stand-in for Google Play services (stubs/play-services-wearable, see README): an in-process data layer. */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Every paired node has the app, so it has every capability the app asks for. */
public class CapabilityApi {
    public interface CapabilityListener {
        void onCapabilityChanged(CapabilityInfo info);
    }

    private final Map<CapabilityListener, String> mListeners = new ConcurrentHashMap<>();

    void clear() {
        mListeners.clear();
    }

    public void addCapabilityListener(GoogleApiClient client, CapabilityListener listener, String capability) {
        mListeners.put(listener, capability);
    }

    public void removeCapabilityListener(GoogleApiClient client, CapabilityListener listener, String capability) {
        mListeners.remove(listener);
    }

    void changed() {
        final Set<Node> nodes = new HashSet<>(Wearable.sNodes);
        for (final Map.Entry<CapabilityListener, String> entry : mListeners.entrySet()) {
            Wearable.onMainLooper(new Runnable() {
                @Override
                public void run() {
                    entry.getKey().onCapabilityChanged(new CapabilityInfo(entry.getValue(), nodes));
                }
            });
        }
    }
}
