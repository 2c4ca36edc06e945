/*
 * Sets the visibility of stored categories from a serialized map of category id to flag string,
 * read from the file named deleteCategorys. Each entry runs in its own transaction, and a failing
 * entry is skipped without stopping the rest.
 */
package jp.norbeza.smartphone.fukuishimbun.migration.object;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.norbeza.smartphone.fukuishimbun.model.Category;

public class DeleteCategoryMigration extends FileMigrationTask<LinkedHashMap<String,Object>, ArrayList<Category>>{

    public DeleteCategoryMigration(String filePath) {
        super(filePath);
    }

    @Override
    public void process() throws Exception {
        // Only the file named deleteCategorys is applied. Any other file returns unchanged and is
        // then deleted by execute.
        if (!fileName.equals("deleteCategorys")) {
            return;
        }
        if(data==null){
            return;
        }
        Realm realm = Realm.getDefaultInstance();
        if (realm != null) {
            for (Map.Entry<String,Object> entry : data.entrySet()){
                String key = entry.getKey();
                String value = (String) entry.getValue();
                // A value of "0" hides the category; any other string, including null, shows it.
                final boolean show = !"0".equals(value);
                try {
                    // An id with no stored category makes the transaction throw, which the empty
                    // catch drops so the loop moves on to the next id.
                    Category category = realm.where(Category.class).equalTo("id",key).findFirst();
                    realm.executeTransaction(new Realm.Transaction(){
                        @Override
                        public void execute(Realm realm) {
                            category.setShow(show);
                        }
                    });
                } catch (Exception e) {

                }
            }
        }
        if(realm!=null){
            realm.close();
        }
    }
}
