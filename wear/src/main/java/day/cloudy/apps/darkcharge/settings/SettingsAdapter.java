/*
 * Turns a list of SettingsItem objects into rows for a WearableListView, each inflated from
 * settings_item and filled in onBindViewHolder. Every bind reads its state afresh: the icon and
 * title from the item, and for a BoolPrefSettingsItem the current value from the default
 * SharedPreferences, so a caller that flips a preference only has to ask for that row to be
 * rebound. Any other item hides the toggle. The round flag is shared by all rows, and setRound
 * rebinds them all so existing rows take the new gravity.
 */
package day.cloudy.apps.darkcharge.settings;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.wearable.view.WearableListView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import day.cloudy.apps.darkcharge.R;

import java.util.List;

/**
 * One row per item: its icon and title, and for a BoolPrefSettingsItem whether its preference is on.
 */
public class SettingsAdapter extends WearableListView.Adapter {
    private final Context mContext;
    private final List<SettingsItem> mItems;
    /**
     * Starts false, so rows are vertically centred and start-aligned until setRound(true) is
     * called.
     */
    private boolean mRound;

    public SettingsAdapter(Context context, List<SettingsItem> items) {
        mContext = context;
        // The caller's list is held as it is; a later change to it shows only after a notify call,
        // and getItemCount reads its size each time.
        mItems = items;
    }

    @Override
    public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; passing parent still
        // lets the row's XML layout params apply.
        return new WearableListView.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.settings_item, parent, false));
    }

    @Override
    public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
        SettingsItem item = getItem(position);
        // Round screens centre the rows, which their corners would otherwise cut.
        ((LinearLayout) holder.itemView).setGravity(mRound ? Gravity.CENTER : Gravity.CENTER_VERTICAL);
        ((ImageView) holder.itemView.findViewById(android.R.id.icon)).setImageResource(item.icon);
        ((TextView) holder.itemView.findViewById(android.R.id.title)).setText(item.title);

        // Every row has the toggle view and rows are recycled, so both branches must set
        // visibility: a row reused from a bool item would otherwise keep a visible toggle.
        CompoundButton toggle = (CompoundButton) holder.itemView.findViewById(android.R.id.checkbox);
        if (item instanceof BoolPrefSettingsItem) {
            toggle.setVisibility(View.VISIBLE);
            // A key that was never written reads as false, so a fresh install shows the toggle
            // off.
            toggle.setChecked(PreferenceManager.getDefaultSharedPreferences(mContext)
                    .getBoolean(((BoolPrefSettingsItem) item).prefKey, false));
        } else {
            toggle.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public SettingsItem getItem(int position) {
        return mItems.get(position);
    }

    public void setRound(boolean round) {
        mRound = round;
        // Rebinds every row, since onBindViewHolder is the only place gravity is applied.
        notifyDataSetChanged();
    }
}
