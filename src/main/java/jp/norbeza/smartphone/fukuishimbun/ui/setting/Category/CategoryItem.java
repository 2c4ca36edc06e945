/*
 * Plain data record for one category row: display name, id, summary text and flags. Adapters read
 * the fields directly and change checked only through setChecked from their switch listeners.
 * switchable picks the switch layout, and child shows the arrow.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.setting.Category;

public class  CategoryItem {
    public String name;
    public String categoryId;
    public String summary;
    private boolean checked = false;
    public boolean viewable = false;
    public boolean switchable = false;
    public boolean child = false;

    public CategoryItem(String name, String categoryId, String summary, boolean checked, boolean viewable, boolean switchable, boolean child) {
        this.name = name;
        this.categoryId = categoryId;
        this.summary = summary;
        this.checked = checked;
        this.viewable = viewable;
        this.switchable = switchable;
        this.child = child;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean chk) {
        checked = chk;
    }

}
