package day.cloudy.apps.darkcharge.settings;

/**
 * A row that shows and toggles the boolean preference under prefKey.
 */
public class BoolPrefSettingsItem extends SettingsItem {
    public final String prefKey;

    public BoolPrefSettingsItem(int icon, String title, String prefKey) {
        super(icon, title);
        this.prefKey = prefKey;
    }
}
