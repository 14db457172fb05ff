/*
 * Builds an ad request marking the emulator and each listed device ID as a test device, optionally
 * attaches a listener, and loads the request into the given view.
 */
package day.cloudy.apps.darkcharge.utils;

import android.support.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdHelper {
    private static final String TAG = AdHelper.class.getSimpleName();

    private static final String[] TEST_DEVICES = {
            AdRequest.DEVICE_ID_EMULATOR,
            "CDEDC2D1E2E928609F5AFB26A0E26A49",
            "83DD4759F0276EE7AFF88D9F3D7449FB",
            "60F91DFD83E36CD59746FE058CF5E97E",
            "2301B4ED63A409F66C63BB403FBF2CB1",
    };

    public static void loadAd(AdView adView, @Nullable AdListener adListener) {
        AdRequest.Builder builder = new AdRequest.Builder();

        for (String device : TEST_DEVICES) {
            builder.addTestDevice(device);
        }

        // A null listener leaves any listener the view already has in place.
        if (adListener != null) {
            adView.setAdListener(adListener);
        }

        // The listener is attached before this call so it can receive this load's events.
        adView.loadAd(builder.build());
    }
}
