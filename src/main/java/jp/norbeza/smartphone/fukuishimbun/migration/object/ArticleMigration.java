/*
 * Applies one serialized ArticleData file to the Realm store. It finds the stored Article whose
 * newsId equals the data's integer news id as a string, and either copies only the read flag onto
 * it or, when none exists, builds a new Article from the data and inserts it. The Realm instance
 * opened here is closed in finally on every path.
 */
package jp.norbeza.smartphone.fukuishimbun.migration.object;

import io.realm.Realm;

import jp.norbeza.smartphone.fukuishimbun.model.Article;

import gartanix.bizlocoandroid.Model.ArticleData;

public class ArticleMigration extends FileMigrationTask<ArticleData,Article>{

    public ArticleMigration(String filePath) {
        super(filePath);
    }

    @Override
    public void process() throws Exception {
        // This check also rejects null data. execute reports the ClassCastException as
        // ERROR_CAST.
        if (!(data instanceof ArticleData)) {
            throw new ClassCastException("Cant not  cast object to ArticleData");
        }
        Realm realm = Realm.getDefaultInstance();
        try {
            // Kept in the result field so the anonymous transaction classes below can reach it; a
            // news id of 123 is matched as the string "123".
            result = realm.where(Article.class).equalTo("newsId", String.valueOf(data.getNewsIdInt())).findFirst();
            if (result != null) {
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        result.setRead(data.isRead());
                    }
                });
            } else {
                result = new Article(data);
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        realm.insertOrUpdate(result);
                    }
                });
            }
        }catch (Exception e){
            throw e;
        }finally {
            if(realm!=null){
                realm.close();
            }
        }

    }
}
