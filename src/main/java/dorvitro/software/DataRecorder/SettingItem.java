/*
 * Holds one settings row: its preference or action key, its type (TYPE_CHECKBOX or TYPE_BUTTON),
 * its label text, and the adapter that owns it.
 */
package dorvitro.software.DataRecorder;

public final class SettingItem {
    public String key;
    public int type;
    public String text;
    final SettingsAdapter adapter;

    public SettingItem(SettingsAdapter settingsAdapter) {
        adapter = settingsAdapter;
    }
}
