/* Stand-in for Google Play services (stubs/play-services-wearable, see README): an in-process data layer. */
package com.google.android.gms.wearable;

public class Node {
    private final String mId;
    private final String mDisplayName;
    private final boolean mNearby;

    Node(String id, String displayName, boolean nearby) {
        mId = id;
        mDisplayName = displayName;
        mNearby = nearby;
    }

    public String getId() {
        return mId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public boolean isNearby() {
        return mNearby;
    }
}
