/* Stand-in for Google Play services (stubs/play-services-wearable, see README): an in-process data layer. */
package com.google.android.gms.wearable;

public class PutDataRequest {
    final DataItem mItem;

    PutDataRequest(DataItem item) {
        mItem = item;
    }
}
