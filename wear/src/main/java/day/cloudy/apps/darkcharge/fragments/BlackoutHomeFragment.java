/*
 * Main watch settings list with two items: a toggle for blacking out while charging, and an entry
 * that opens BlackoutDelayActivity. The position mSelection follows the centered item or the
 * navigation keys, and a tap or NAVIGATE_IN acts on the item there. A BoolPrefSettingsItem flips
 * its boolean preference, syncs settings to the host and refreshes the list, and an
 * IntentSettingsItem starts its intent. While the fragment is started, any change to the enabled
 * key also refreshes the list. The first insets pass sets the adapter's round flag and pads top
 * and bottom by the bottom inset.
 */
package day.cloudy.apps.darkcharge.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.wearable.view.BoxInsetLayout;
import android.support.wearable.view.WatchViewStub;
import android.support.wearable.view.WearableListView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import com.google.common.collect.Lists;

import day.cloudy.apps.darkcharge.R;
import day.cloudy.apps.darkcharge.activities.BlackoutDelayActivity;
import day.cloudy.apps.darkcharge.activities.KeyDownListener;
import day.cloudy.apps.darkcharge.common.Constants;
import day.cloudy.apps.darkcharge.services.SettingsIntentService;
import day.cloudy.apps.darkcharge.settings.BoolPrefSettingsItem;
import day.cloudy.apps.darkcharge.settings.IntentSettingsItem;
import day.cloudy.apps.darkcharge.settings.SettingsAdapter;
import day.cloudy.apps.darkcharge.settings.SettingsItem;

import java.util.List;

public class BlackoutHomeFragment extends Fragment implements KeyDownListener,
        SharedPreferences.OnSharedPreferenceChangeListener,
        WearableListView.ClickListener,
        WearableListView.OnScrollListener {
    private static final String TAG = BlackoutHomeFragment.class.getSimpleName();

    private SettingsAdapter mAdapter;
    private WearableListView mListView;
    private View mTitle;
    private int mSystemWindowInsetBottom;

    /**
     * Starts at 0, which matches the list's opening position, since no scrollToPosition is made
     * here.
     */
    private int mSelection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new SettingsAdapter(getActivity(), getSettingsItems());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blackout_home, container, false);

        WatchViewStub listHeaderStub = (WatchViewStub) view.findViewById(R.id.list_header_stub);
        // mTitle is null until this callback runs; the header starts lowered by the bottom inset,
        // which is 0 if insets have not arrived yet.
        listHeaderStub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub watchViewStub) {
                mTitle = watchViewStub.findViewById(android.R.id.title);
                mTitle.setTranslationY(mSystemWindowInsetBottom);
            }
        });

        mListView = (WearableListView) view.findViewById(android.R.id.list);
        mListView.setEnableGestureNavigation(false);
        mListView.addOnScrollListener(this);
        mListView.setClickListener(this);
        mListView.setAdapter(mAdapter);

        final BoxInsetLayout boxLayout = (BoxInsetLayout) view.findViewById(R.id.container);

        boxLayout.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                // Removing itself makes this listener run only once.
                boxLayout.setOnApplyWindowInsetsListener(null);
                mAdapter.setRound(insets.isRound());
                mSystemWindowInsetBottom = insets.getSystemWindowInsetBottom();
                // The top inset is replaced by the bottom one; insets of top 0 and bottom 30
                // become 30 and 30, with left and right kept.
                insets = insets.replaceSystemWindowInsets(
                        insets.getSystemWindowInsetLeft(),
                        mSystemWindowInsetBottom,
                        insets.getSystemWindowInsetRight(),
                        mSystemWindowInsetBottom);
                return insets;
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so changes made while stopped do not refresh
        // the list here.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.d(TAG, "onSharedPreferenceChanged: ");
        if (Constants.KEY_BLACKOUT_ENABLED.equals(key)) {
            // Rebinding the rows lets the toggle item show the new stored value.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        Log.d(TAG, "onClick: ");
        onItemSelected();
    }

    @Override
    public void onTopEmptyRegionClick() {

    }

    @Override
    public void onCentralPositionChanged(int position) {
        if (mSelection != position) {
            mSelection = position;
        }
    }

    @Override
    public void onAbsoluteScrollChange(int scrollY) {
        // The header follows the list upward: scrollY 25 gives -25, and zero or negative scroll
        // leaves it at 0.
        mTitle.setTranslationY(Math.min(0, -scrollY));
    }

    @Override
    public void onScroll(int offset) {
    }

    @Override
    public void onScrollStateChanged(int scrollState) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown: ");
        // The navigation key codes exist from API 23; older versions return false so the activity
        // handles the key.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_NAVIGATE_PREVIOUS:
                    // At either end the selection stays put, yet the key is still consumed.
                    if (mSelection > 0) {
                        mSelection--;
                        mListView.smoothScrollToPosition(mSelection);
                    }
                    return true;
                case KeyEvent.KEYCODE_NAVIGATE_NEXT:
                    if (mSelection < mListView.getAdapter().getItemCount() - 1) {
                        mSelection++;
                        mListView.smoothScrollToPosition(mSelection);
                    }
                    return true;
                case KeyEvent.KEYCODE_NAVIGATE_IN:
                    onItemSelected();
                    return true;
                case KeyEvent.KEYCODE_NAVIGATE_OUT:
                    getActivity().finish();
                    return true;
            }
        }
        return false;
    }

    private void onItemSelected() {
        Log.d(TAG, "onItemSelected: ");
        // mSelection is 0 or 1 here, given the two items and the bounds kept by the key handlers.
        SettingsItem item = mAdapter.getItem(mSelection);

        if (item instanceof BoolPrefSettingsItem) {
            BoolPrefSettingsItem boolPrefItem = (BoolPrefSettingsItem) item;
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // With no stored value the default is false, so the first toggle writes true.
            boolean enabled = sharedPreferences.getBoolean(boolPrefItem.prefKey, false);

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(boolPrefItem.prefKey, !enabled);
            editor.apply();
            // apply updates the in-memory preferences first, so the sync sees the flipped value.
            SettingsIntentService.syncSettingsToHost(getActivity());
            // While started, the preference listener also refreshes on this key, so the list is
            // rebound twice.
            mAdapter.notifyDataSetChanged();
        } else if (item instanceof IntentSettingsItem) {
            IntentSettingsItem intentSettingsItem = (IntentSettingsItem) item;
            // Any other item type is ignored.
            startActivity(intentSettingsItem.intent);
        }
    }

    private List<SettingsItem> getSettingsItems() {
        List<SettingsItem> settingsItems = Lists.newArrayList();
        settingsItems.add(new BoolPrefSettingsItem(R.drawable.ic_brightness_high_white_18dp, getString(R.string.black_screen_while_charging), Constants.KEY_BLACKOUT_ENABLED));
        // This opens the screen that chooses and stores the blackout delay.
        settingsItems.add(new IntentSettingsItem(R.drawable.ic_access_time_white_18dp, getString(R.string.start_delay), new Intent(getActivity(), BlackoutDelayActivity.class)));
        return settingsItems;
    }
}
