/*
 * Marks articles as clipped from a serialized map whose keys are news ids, handled in the map's
 * iteration order. Each key that matches a stored Article's newsId is flagged clipped with a
 * timestamp in its own transaction. Keys with no stored article are skipped, and the map's values
 * are never read.
 */
package jp.norbeza.smartphone.fukuishimbun.migration.object;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.norbeza.smartphone.fukuishimbun.model.Article;

public class ClippedArticleMigration extends FileMigrationTask<LinkedHashMap<Integer,Object>, ArrayList<Article>>{


    public ClippedArticleMigration(String fielPath) {
        super(fielPath);
    }

    @Override
    public void process() throws Exception {
        // Null or non-map data throws ClassCastException, which execute reports as ERROR_CAST.
        if (data instanceof LinkedHashMap) {
            // With a start time of 1000, the first key is stamped 999 and the third 997, so
            // ordering by clip time from newest reproduces the map's order.
            long currentTime = System.currentTimeMillis();
            Realm realm = Realm.getDefaultInstance();
            try {
                for (Map.Entry<?, ?> entry : ((LinkedHashMap<?, ?>) data).entrySet()) {
                    String key = entry.getKey().toString();
                    // Each clip gets a timestamp one millisecond older than the previous one
                    currentTime--;
                    Article article = realm.where(Article.class).equalTo("newsId", key).findFirst();
                    // Copied to a final local because the anonymous transaction class can capture
                    // only effectively final values, while currentTime keeps changing.
                    final long timeClipped = currentTime;
                    if (article != null) {
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                article.setClipped(true);
                                article.setTimeCliped(timeClipped);
                            }
                        });
                    }
                }
            } finally {
                if (realm != null) {
                    realm.close();
                }
            }
        }
        else {
            throw new ClassCastException("can not cast object to Cliping map");
        }
    }

}
