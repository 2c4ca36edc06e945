/*
 * Realm object pairing a key with a value and an order number that starts at 0. The getters and
 * setters are hand-written, and Lombok adds toString, equals and hashCode.
 */
package jp.norbeza.smartphone.fukuishimbun.model;

import io.realm.RealmObject;

import lombok.EqualsAndHashCode;
import lombok.ToString;

@ToString
@EqualsAndHashCode
public class Pickup extends RealmObject {
    private String key;
    private String value;
    private int newsOrderNo = 0;

    public int getnewsOrderNo() {
        return newsOrderNo;
    }
    public void setnewsOrderNo(int newsOrderNo) {
        this.newsOrderNo = newsOrderNo;
    }

    public String getValue() {
        return value;
    }
    public void setValue(String value) {
        this.value = value;
    }

    public String getKey() {
        return key;
    }
    public void setKey(String key) {
        this.key = key;
    }

}
