/*
 * Realm-persisted category node keyed by subcategoryId, holding a name, two string flags and a
 * nested list of child categories of the same type, built through the Lombok builder or the empty
 * constructor.
 */
package jp.norbeza.smartphone.fukuishimbun.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode
@ToString
public class SubCategory extends RealmObject{

    @PrimaryKey
    private String subcategoryId;
    private String name;
    private String flg;
    private String mycategoryflg;
    private RealmList<SubCategory> subOfSubCategories;

    @Builder
    public SubCategory(String subcategoryId, String name, String flg, String mycategoryflg, RealmList<SubCategory> subOfSubCategories) {
        this.subcategoryId = subcategoryId;
        this.name = name;
        this.flg = flg;
        this.mycategoryflg = mycategoryflg;
        this.subOfSubCategories = subOfSubCategories;
    }

    public SubCategory() {
    }

    /**
     * The list stays null after the empty constructor or a builder call without children, so the
     * first add creates it.
     */
    public void addSubCategory(SubCategory subOfSubCategory){
        if (null == this.subOfSubCategories){
            this.subOfSubCategories = new RealmList<>();
        }
        this.subOfSubCategories.add(subOfSubCategory);
    }
}
