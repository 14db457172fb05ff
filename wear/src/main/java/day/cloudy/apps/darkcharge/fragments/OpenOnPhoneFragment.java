/*
 * Builds a black screen in code holding one animated circular image. A tap on it, or NAVIGATE_IN
 * on API 23 and above, asks SettingsIntentService to launch on the host, shows the platform's
 * open-on-phone confirmation and finishes the activity. NAVIGATE_OUT finishes without launching
 * anything.
 */
package day.cloudy.apps.darkcharge.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.wearable.activity.ConfirmationActivity;
import android.support.wearable.view.CircledImageView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import day.cloudy.apps.darkcharge.R;
import day.cloudy.apps.darkcharge.activities.KeyDownListener;
import day.cloudy.apps.darkcharge.services.SettingsIntentService;

public class OpenOnPhoneFragment extends Fragment implements KeyDownListener {
    private static final String TAG = OpenOnPhoneFragment.class.getSimpleName();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        // No layout resource is used; the image and its black frame are built here in code.
        CircledImageView circledImageView = new CircledImageView(getActivity());
        circledImageView.setImageResource(R.drawable.open_on_phone_animation);
        circledImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOnPhoneAndFinish();
            }
        });

        FrameLayout frameLayout = new FrameLayout(getActivity());
        frameLayout.setBackgroundColor(Color.BLACK);
        frameLayout.addView(circledImageView);

        return frameLayout;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown: ");
        // The navigation key codes exist from API 23; below that every key returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_NAVIGATE_IN:
                    openOnPhoneAndFinish();
                    return true;
                case KeyEvent.KEYCODE_NAVIGATE_OUT:
                    getActivity().finish();
                    return true;
            }
        }
        return false;
    }

    private void openOnPhoneAndFinish() {
        Log.d(TAG, "openOnPhoneAndFinish: ");
        // This returns nothing, so the confirmation below is shown however the host launch turns
        // out.
        SettingsIntentService.launchOnHost(getActivity());
        Intent confirmationActivityIntent = new Intent(getActivity(), ConfirmationActivity.class);
        confirmationActivityIntent.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, ConfirmationActivity.OPEN_ON_PHONE_ANIMATION);
        confirmationActivityIntent.putExtra(ConfirmationActivity.EXTRA_MESSAGE, getString(R.string.common_open_on_phone));
        getActivity().startActivity(confirmationActivityIntent);
        // Finishing after starting the confirmation leaves the confirmation on screen in place of
        // this one.
        getActivity().finish();
    }
}
