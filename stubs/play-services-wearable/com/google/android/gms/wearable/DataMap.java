/* Stand-in for Google Play services (stubs/play-services-wearable, see README): an in-process data layer. */
package com.google.android.gms.wearable;

import android.os.Bundle;

import java.util.Objects;

public class DataMap {
    final Bundle mBundle;

    /**
     * Package-private and backed by a Bundle in this stub, while Play services' DataMap has a
     * public no-argument constructor.
     */
    DataMap(Bundle bundle) {
        mBundle = bundle;
    }

    public void putBoolean(String key, boolean value) {
        mBundle.putBoolean(key, value);
    }

    public void putInt(String key, int value) {
        mBundle.putInt(key, value);
    }

    public void putLong(String key, long value) {
        mBundle.putLong(key, value);
    }

    public void putString(String key, String value) {
        mBundle.putString(key, value);
    }

    public String getString(String key) {
        return mBundle.getString(key);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mBundle.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return mBundle.getInt(key, defaultValue);
    }

    boolean sameAs(DataMap other) {
        if (!mBundle.keySet().equals(other.mBundle.keySet())) {
            return false;
        }
        for (String key : mBundle.keySet()) {
            if (!Objects.equals(mBundle.get(key), other.mBundle.get(key))) {
                return false;
            }
        }
        return true;
    }
}
