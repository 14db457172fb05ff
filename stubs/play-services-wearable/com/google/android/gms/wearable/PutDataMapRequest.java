/* Stand-in for Google Play services (stubs/play-services-wearable, see README): an in-process data layer. */
package com.google.android.gms.wearable;

import android.os.Bundle;

public class PutDataMapRequest {
    private final String mPath;
    private final DataMap mDataMap = new DataMap(new Bundle());

    private PutDataMapRequest(String path) {
        mPath = path;
    }

    /**
     * Any path is accepted here; Play services rejects one without a leading slash.
     */
    public static PutDataMapRequest create(String path) {
        return new PutDataMapRequest(path);
    }

    public DataMap getDataMap() {
        return mDataMap;
    }

    public PutDataRequest asPutDataRequest() {
        return new PutDataRequest(new DataItem(mPath, new DataMap(new Bundle(mDataMap.mBundle))));
    }
}
