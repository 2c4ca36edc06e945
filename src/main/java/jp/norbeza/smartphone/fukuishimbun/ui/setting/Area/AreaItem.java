/*
 * Holds one area row's display name and whether its radio button is checked, for AreaListAdapter
 * to read and flip.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.setting.Area;

public class AreaItem {
    public String name;
    private boolean checked = false;

    public AreaItem(String name, boolean checked) {
        this.name = name;
        this.checked = checked;
    }
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean value) {
        this.checked = value;
    }
}
