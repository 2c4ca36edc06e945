/*
 * Realm object holding one date string, with accessors from Lombok.
 */
package jp.norbeza.smartphone.fukuishimbun.model;

import io.realm.RealmObject;

import lombok.Data;

@Data
public class PickupDate extends RealmObject {
    private String date;
}
