/* Stand-in for Google Play services (stubs/play-services-wearable, see README): an in-process data layer. */
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/** The data layer starts it with an event; it hands the event on and stops. */
public class WearableListenerService extends Service {
    public static final String BIND_LISTENER = "com.google.android.gms.wearable.BIND_LISTENER";
    static final String EXTRA_PATH = "path";
    static final String EXTRA_DATA = "data";
    static final String EXTRA_DATA_MAP = "data_map";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String path = intent.getStringExtra(EXTRA_PATH);
        Bundle dataMap = intent.getBundleExtra(EXTRA_DATA_MAP);
        if (dataMap != null) {
            onDataChanged(new DataEventBuffer(new DataEvent(new DataItem(path, new DataMap(dataMap)))));
        } else {
            onMessageReceived(new MessageEvent(path, intent.getByteArrayExtra(EXTRA_DATA)));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    public void onDataChanged(DataEventBuffer dataEvents) {
    }
}
