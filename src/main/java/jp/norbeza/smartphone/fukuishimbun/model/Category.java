/*
 * A Realm-stored model whose accessors, equals, hashCode, builder and no-argument and all-field
 * constructors come from Lombok. The hand-written ten-argument constructor fills the server fields
 * and leaves the ad fields null and isShow false. Sub-categories are added one by one through
 * addSubCategory.
 */
package jp.norbeza.smartphone.fukuishimbun.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A category of the server's category list, with its sub-categories and its articles. A view of
 * "0", "1" or "2" marks a top-level category; isShow holds whether it is shown as a tab.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Category extends RealmObject {

    /**
     * As the Realm primary key, id is unique, and insertOrUpdate of a Category with an existing id
     * replaces the stored one.
     */
    @PrimaryKey
    private String id;
    private String name;
    private String flg;
    private String view;
    private String del;
    private String pay;
    private String url;
    private String mycategoryflg;
    private RealmList<SubCategory> listSubCategory;
    private RealmList<Article> listNews;
    private String adPos;
    private String adId;
    private String articleMid;
    private String articleEnd;
    private String detailAd;
    private String detailAdCnt;
    private boolean isShow;

    /**
     * The ad fields (adPos to detailAdCnt) are not set here and stay null; isShow stays false
     * until set.
     */
    public Category(String id, String name, String flg, String view, String del, String pay, String url,
                    String mycategoryflg, RealmList<SubCategory> listSubCategory, RealmList<Article> listNews) {
        this.id = id;
        this.name = name;
        this.flg = flg;
        this.view = view;
        this.del = del;
        this.pay = pay;
        this.url = url;
        this.mycategoryflg = mycategoryflg;
        this.listSubCategory = listSubCategory;
        this.listNews = listNews;
    }

    public void addSubCategory(SubCategory subCategory) {
        // The list is created on first use, so a category built without sub-categories can still
        // take one.
        if (listSubCategory == null) {
            listSubCategory = new RealmList<>();
        }
        listSubCategory.add(subCategory);
    }
}
