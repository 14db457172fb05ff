/* Stand-in for Google Play services (stubs/play-services-wearable, see README): an in-process data layer. */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
