/*
 * A Realm-stored child entry with a name, key, type and url, and Lombok getters and setters.
 */
package jp.norbeza.smartphone.fukuishimbun.service.response;

import io.realm.RealmObject;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Sub extends RealmObject {

    private String name;

    private String key;

    private String type;

    private String url;

    /**
     * Lombok names its own pair getUrl and setUrl; these upper-case accessors read and write the
     * same field.
     */
    public String getURL() {
        return url;
    }

    public void setURL(String s) {
        url = s;
    }

}
