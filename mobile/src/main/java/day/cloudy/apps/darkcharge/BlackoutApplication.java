package day.cloudy.apps.darkcharge;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

public class BlackoutApplication extends Application {
    private Tracker mTracker;

    /**
     * The one Tracker of this application, made on first use.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = new Tracker();
        }
        return mTracker;
    }
}
