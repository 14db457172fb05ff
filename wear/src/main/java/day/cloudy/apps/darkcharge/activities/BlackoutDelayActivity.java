/*
 * Hosts the delay-selection fragment on a wearable layout and hands key presses to it first,
 * falling back to default key handling for any key the fragment does not consume.
 */
package day.cloudy.apps.darkcharge.activities;

import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.util.Log;
import android.view.KeyEvent;

import day.cloudy.apps.darkcharge.R;
import day.cloudy.apps.darkcharge.fragments.BlackoutDelayFragment;

public class BlackoutDelayActivity extends WearableActivity {
    private static final String TAG = BlackoutDelayActivity.class.getSimpleName();

    private BlackoutDelayFragment mBlackoutSettingsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");

        setContentView(R.layout.activity_blackout_settings);
        // The fragment is declared in the layout, so it exists once setContentView returns; the
        // cast requires that this id holds a BlackoutDelayFragment.
        mBlackoutSettingsFragment = (BlackoutDelayFragment) getFragmentManager().findFragmentById(R.id.fragment_blackout_settings);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Through short-circuiting, the superclass sees only the keys the fragment returns false
        // for, or every key if the fragment was not found.
        return (mBlackoutSettingsFragment != null && mBlackoutSettingsFragment.onKeyDown(keyCode, event)) || super.onKeyDown(keyCode, event);
    }
}
