/*
 * Realm entry keyed by SlidePageID with its thumbnail string, with accessors from Lombok.
 */
package jp.norbeza.smartphone.fukuishimbun.model;

import io.realm.RealmObject;

import io.realm.annotations.PrimaryKey;

import lombok.Data;

@Data
public class PageList  extends RealmObject {

    @PrimaryKey
    private String SlidePageID;
    private String SlideThumbnail;
}
