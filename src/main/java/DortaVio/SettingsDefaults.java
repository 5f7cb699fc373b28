/*
 * Settings with maxLength 256 and flags 136 preset before load; a failing load is ignored and the
 * presets remain.
 */
package DortaVio;

public class SettingsDefaults extends SettingsBase {
    public SettingsDefaults() {
        this.maxLength = 256;
        this.flags = 136;
        try {
            this.load();
        } catch (Exception ex) {
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The new instance runs its own load before copyTo overwrites it with this one's values.
        final SettingsDefaults settings = new SettingsDefaults();
        this.copyTo(settings);
        return settings;
    }
}
