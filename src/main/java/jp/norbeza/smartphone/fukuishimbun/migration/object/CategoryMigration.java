/*
 * Merges a serialized nested map of category settings into the stored Category whose id equals the
 * file name, preferring the one with view "1" over view "2". Each top-level entry updates flg,
 * view, del or mycategoryflg in its own transaction. Any other entry whose value is a nested map
 * becomes a SubCategory tree, built by buildSubCategory and appended. Entries matching none of
 * these are ignored, and failures are only printed.
 */
package jp.norbeza.smartphone.fukuishimbun.migration.object;

import io.realm.Realm;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.norbeza.smartphone.fukuishimbun.model.Category;
import jp.norbeza.smartphone.fukuishimbun.model.SubCategory;

public class CategoryMigration extends FileMigrationTask<LinkedHashMap<String,Object>,Category> {

    /**
     * Held as a field so the anonymous transaction classes can change the category that process
     * finds.
     */
    private Category category;

    public CategoryMigration(String filePath) {
        super(filePath);
    }

    /**
     * Builds a SubCategory with the given id from one map level, reading name, flg and
     * mycategoryflg as strings and recursing into every other entry whose value is a
     * LinkedHashMap. For example, {"name":"A","x":{"name":"B"}} under id "s" yields s named A with
     * one child x named B. Values of other types are skipped, and a non-string value for the three
     * known keys throws ClassCastException.
     */
    private SubCategory buildSubCategory(String id,LinkedHashMap<String,Object> categoryMap){
        SubCategory subCategory = new SubCategory();
        subCategory.setSubcategoryId(id);
        for (Map.Entry<String,Object> entry : categoryMap.entrySet()){
            String key = entry.getKey();
            Object value = entry.getValue();

            if(key.equals("name")){
                subCategory.setName((String) value);
                continue;
            }
            if(key.equals("flg")){
                subCategory.setFlg((String) value);
                continue;
            }
            if(key.equals("mycategoryflg")) {
                subCategory.setMycategoryflg((String) value);
                continue;
            }
            if(value instanceof LinkedHashMap){
                SubCategory subSub = buildSubCategory(key, (LinkedHashMap<String, Object>) value);
                subCategory.addSubCategory(subSub);
            }
        }
        return subCategory;
    }

    @Override
    public void process() {
        // Returns without changes. execute counts this as success, so the file is still deleted.
        if (data == null) {
            return;
        }

        Realm realm = Realm.getDefaultInstance();
        try {
            if (realm != null) {
                // Cleared first so a category found by an earlier call on this task is never
                // reused.
                category = null;
                category = realm.where(Category.class).equalTo("id",fileName).equalTo("view","1").findFirst();
                // Look for the category with view "2" when none with view "1" exists
                if(category==null){
                    category = realm.where(Category.class).equalTo("id",fileName).equalTo("view","2").findFirst();
                }
                if (category != null) {
                    // Each key runs in its own transaction, so an exception on a later key leaves
                    // the earlier changes committed.
                    for (Map.Entry<String, Object> entry : data.entrySet()) {
                        String key = entry.getKey();
                        Object value = entry.getValue();
                        if (key.equals("flg")) {
                            realm.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    category.setFlg((String) value);
                                }
                            });
                        } else if (key.equals("view")) {
                            realm.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    category.setView((String) value);
                                    // View also drives visibility: "2" hides the category, "1"
                                    // shows it, and any other value leaves show as it was.
                                    if (value.equals("2")) {
                                        category.setShow(false);
                                    } else if (value.equals("1")) {
                                        category.setShow(true);
                                    }
                                }
                            });
                        } else if (key.equals("del")) {
                            realm.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    category.setDel((String) value);
                                }
                            });
                        } else if (key.equals("mycategoryflg")) {
                            realm.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    category.setMycategoryflg((String) value);
                                }
                            });
                        }
                        else if(value instanceof LinkedHashMap){
                            // The tree is built outside the transaction; only the append to the
                            // category runs inside it.
                            SubCategory subCategory = buildSubCategory(key,(LinkedHashMap<String, Object>) value);
                            realm.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    category.addSubCategory(subCategory);
                                }
                            });
                        }
                    }

                }
            }
        }catch (Exception e){
            // Errors are not rethrown, so execute reports success and deletes the file.
            e.printStackTrace();
        }finally {
            if(realm!=null){
                realm.close();
            }
        }
    }
}
