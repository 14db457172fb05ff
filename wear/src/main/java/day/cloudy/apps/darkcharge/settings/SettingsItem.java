package day.cloudy.apps.darkcharge.settings;

/**
 * One row of a settings list: an icon and a title.
 */
public class SettingsItem {
    public final int icon;
    public final String title;

    public SettingsItem(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }
}
