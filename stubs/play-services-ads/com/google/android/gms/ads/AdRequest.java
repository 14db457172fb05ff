/* Stand-in for Google Mobile Ads (stubs/play-services-ads, see README): no ad network; a placeholder is shown. */
package com.google.android.gms.ads;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";

    final Set<String> mTestDevices;

    private AdRequest(Set<String> testDevices) {
        mTestDevices = testDevices;
    }

    public static class Builder {
        private final Set<String> mTestDevices = new LinkedHashSet<>();

        public Builder addTestDevice(String deviceId) {
            mTestDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(mTestDevices);
        }
    }
}
