package day.cloudy.apps.darkcharge.utils;

import android.view.ViewGroup;
import android.widget.CompoundButton;

public class ViewUtils {
    /**
     * Sets the checked state without firing the listener, then puts the listener back.
     */
    public static void setCheckedSafe(CompoundButton button, boolean checked,
                                      CompoundButton.OnCheckedChangeListener listener) {
        button.setOnCheckedChangeListener(null);
        button.setChecked(checked);
        button.setOnCheckedChangeListener(listener);
    }

    /**
     * Sets the enabled state of the group and of each of its children, which a group alone does
     * not pass on.
     */
    public static void setEnabledWithChildren(ViewGroup group, boolean enabled) {
        group.setEnabled(enabled);
        for (int i = 0; i < group.getChildCount(); i++) {
            group.getChildAt(i).setEnabled(enabled);
        }
    }
}
