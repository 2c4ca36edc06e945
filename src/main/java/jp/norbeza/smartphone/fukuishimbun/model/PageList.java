package jp.norbeza.smartphone.fukuishimbun.model;

import io.realm.RealmObject;

import annotation.Index;

import lombok.Data;

@Data
public class PageList  extends RealmObject {

    /**
     * Realm index on the ID speeds queries that filter by it.
     */
    @Index
    private String SlidePageID;
    private String SlideThumbnail;
}
