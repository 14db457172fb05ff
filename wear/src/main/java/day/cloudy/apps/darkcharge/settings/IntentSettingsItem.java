package day.cloudy.apps.darkcharge.settings;

import android.content.Intent;

/**
 * A row that starts intent when selected.
 */
public class IntentSettingsItem extends SettingsItem {
    public final Intent intent;

    public IntentSettingsItem(int icon, String title, Intent intent) {
        super(icon, title);
        this.intent = intent;
    }
}
