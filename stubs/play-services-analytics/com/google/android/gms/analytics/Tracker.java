/* Stand-in for Google Analytics (stubs/play-services-analytics, see README): hits are logged, not sent. */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private static final String TAG = Tracker.class.getSimpleName();

    private String mScreenName;

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i(TAG, "send: screen " + mScreenName + " " + hit);
    }
}
