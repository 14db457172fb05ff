/*
 * Shows three delay choices in a watch list and lets the user confirm one by tapping or with
 * navigation keys. The working position mSelection starts from the stored preference, follows the
 * centered item while scrolling, and follows later changes to that preference while the fragment
 * is started. Confirming stores the position and the matching integer from blackout_delay_values,
 * shows a toast, asks SettingsIntentService to sync settings to the host, and finishes the
 * activity. The first window-insets pass sets the adapter's round flag and pads top and bottom by
 * the bottom inset.
 */
package day.cloudy.apps.darkcharge.fragments;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.wearable.view.BoxInsetLayout;
import android.support.wearable.view.WatchViewStub;
import android.support.wearable.view.WearableListView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.Toast;

import com.google.common.collect.Lists;

import day.cloudy.apps.darkcharge.R;
import day.cloudy.apps.darkcharge.activities.KeyDownListener;
import day.cloudy.apps.darkcharge.common.Constants;
import day.cloudy.apps.darkcharge.services.SettingsIntentService;
import day.cloudy.apps.darkcharge.settings.SettingsAdapter;
import day.cloudy.apps.darkcharge.settings.SettingsItem;

import java.util.List;

public class BlackoutDelayFragment extends Fragment implements KeyDownListener,
        SharedPreferences.OnSharedPreferenceChangeListener,
        WearableListView.OnScrollListener,
        WearableListView.ClickListener {
    private static final String TAG = BlackoutDelayFragment.class.getSimpleName();

    private SettingsAdapter mAdapter;
    private WearableListView mListView;
    private View mTitle;

    /**
     * Position of the chosen item; the key handlers keep it within 0 to item count minus one, and
     * it also indexes the values array when saved.
     */
    private int mSelection;
    /**
     * Bottom system inset, captured on the first insets pass; 0 until then.
     */
    private int mSystemWindowInsetBottom;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring the stored position lets the list open on the saved choice.
        mSelection = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt(Constants.KEY_BLACKOUT_DELAY_SELECTION, Constants.DEFAULT_BLACKOUT_SELECTION);
        mAdapter = new SettingsAdapter(getActivity(), getSettingsItems());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blackout_delay, container, false);

        WatchViewStub listHeaderStub = (WatchViewStub) view.findViewById(R.id.list_header_stub);
        // mTitle is null until this callback runs; the header then starts lowered by the bottom
        // inset, which is still 0 if the insets pass has not happened yet.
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
        // Jumps without animation to the stored selection so it appears centered when the screen
        // opens.
        mListView.scrollToPosition(mSelection);

        final BoxInsetLayout boxLayout = (BoxInsetLayout) view.findViewById(R.id.container);

        boxLayout.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                // Removing itself makes this listener run only once, on the first insets pass.
                boxLayout.setOnApplyWindowInsetsListener(null);
                mAdapter.setRound(insets.isRound());
                mSystemWindowInsetBottom = insets.getSystemWindowInsetBottom();
                // The top inset is replaced by the bottom one so content is padded equally; for
                // example insets of top 0 and bottom 30 become 30 and 30, with left and right
                // kept.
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
        // Listening only while started means this fragment's own save also reaches
        // onSharedPreferenceChanged.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (Constants.KEY_BLACKOUT_DELAY_SELECTION.equals(key)) {
            mSelection = sharedPreferences.getInt(Constants.KEY_BLACKOUT_DELAY_SELECTION, Constants.DEFAULT_BLACKOUT_SELECTION);
            Log.d(TAG, "onSharedPreferenceChanged: Selection = " + mSelection);
            // Posting to a handler on the current thread defers the scroll until after the
            // preference callback returns.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    mListView.smoothScrollToPosition(mSelection);
                }
            });
        }
    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        // The saved value is mSelection as set by scrolling or keys, not a position read from the
        // view holder.
        persistSelectionAndFinish();
    }

    @Override
    public void onTopEmptyRegionClick() {

    }

    @Override
    public void onAbsoluteScrollChange(int scrollY) {
        // Moves the header up with the list: scrollY 40 gives -40, while zero or negative scroll
        // gives 0, so the header never drops below its resting place.
        mTitle.setTranslationY(Math.min(0, -scrollY));
    }

    @Override
    public void onCentralPositionChanged(int position) {
        if (mSelection != position) {
            mSelection = position;
        }
    }

    @Override
    public void onScroll(int offset) {

    }

    @Override
    public void onScrollStateChanged(int scrollState) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The navigation key codes exist from API 23; on older versions every key returns false
        // for the activity to handle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_NAVIGATE_PREVIOUS:
                    // At either end the selection stays put, but the key is still consumed.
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
                    persistSelectionAndFinish();
                    return true;
                case KeyEvent.KEYCODE_NAVIGATE_OUT:
                    // Leaving this way saves nothing.
                    getActivity().finish();
                    return true;
            }
        }
        return false;
    }

    private void persistSelectionAndFinish() {
        Log.d(TAG, "persistSelectionAndFinish: ");
        // Values are read by list position, so this array needs at least one entry per list item;
        // position 1 stores its second entry.
        int[] blackoutValues = getResources().getIntArray(R.array.blackout_delay_values);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(Constants.KEY_BLACKOUT_DELAY_SELECTION, mSelection);
        editor.putInt(Constants.KEY_BLACKOUT_DELAY_VALUE, blackoutValues[mSelection]);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the sync below already sees the new values.
        editor.apply();
        Toast.makeText(getActivity(), R.string.selection_saved, Toast.LENGTH_SHORT).show();
        SettingsIntentService.syncSettingsToHost(getActivity());
        getActivity().finish();
    }

    /**
     * This order fixes each item's position and so which entry of blackout_delay_values it saves.
     */
    private List<SettingsItem> getSettingsItems() {
        List<SettingsItem> settingsItems = Lists.newArrayList();
        settingsItems.add(new SettingsItem(R.drawable.ic_action_short_delay, getString(R.string.short_delay)));
        settingsItems.add(new SettingsItem(R.drawable.ic_action_med_delay, getString(R.string.medium_delay)));
        settingsItems.add(new SettingsItem(R.drawable.ic_action_long_delay, getString(R.string.long_delay)));
        return settingsItems;
    }
}
