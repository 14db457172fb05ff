package day.cloudy.apps.darkcharge.utils;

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
}
