/*
 * A Realm-stored tab with a name, key, image, type and url, plus a list of Sub children filled
 * through addSubTabItem.
 */
package jp.norbeza.smartphone.fukuishimbun.service.response;

import io.realm.RealmList;
import io.realm.RealmObject;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TabItem extends RealmObject {
    private String name;

    private String key;

    private String image;

    private String type;

    private String url;

    private RealmList<Sub> listSubItem;

    /**
     * Realm needs a public no-argument constructor to build instances.
     */
    public TabItem() {

    }

    public String getURL() {
        return url;
    }

    public void setURL(String s) {
        url = s;
    }

    public void addSubTabItem(Sub subTabItem) {
        // The list is created on the first add. Until a Sub is added, listSubItem stays null, so
        // readers must handle null.
        if (listSubItem == null) {
            listSubItem = new RealmList<>();
        }
        listSubItem.add(subTabItem);
    }
}
