/* Stand-in for Google Play services (stubs/play-services-wearable, see README): an in-process data layer. */
package com.google.android.gms.wearable;

import android.net.Uri;

public class DataItem {
    private final Uri mUri;
    final DataMap mDataMap;

    DataItem(String path, DataMap dataMap) {
        mUri = new Uri.Builder().scheme("wear").path(path).build();
        mDataMap = dataMap;
    }

    public Uri getUri() {
        return mUri;
    }
}
