/*
 * Migrates every regular file in the "NEWS/data/" directory. One article migration object is
 * created per file, keyed by absolute path, and each is started with this object as its listener.
 */
package jp.norbeza.smartphone.fukuishimbun.migration;

import java.io.File;
import java.util.Map;

import jp.norbeza.smartphone.fukuishimbun.migration.object.ArticleMigration;

public class NewsDataMigration extends FileMigration<ArticleMigration> {
    public NewsDataMigration(String directoryName, MigrationFinishedListener listener) {
        super(directoryName, listener);
    }

    @Override
    public void processFiles() {
        for (Map.Entry<String, ArticleMigration> entry : objects.entrySet()) {
            ArticleMigration migration = entry.getValue();
            migration.execute(this);
        }
    }

    @Override
    public void loadFiles() {
        objects.clear();
        try {
            File newsDir = this.getDirectory();
            if (newsDir != null && newsDir.exists()) {
                // No name filter applies here, unlike the other migrations: every regular file
                // becomes an item.
                for (File file : newsDir.listFiles()) {
                    if (file.isFile()) {
                        String path = file.getAbsolutePath();
                        ArticleMigration migration = new ArticleMigration(path);
                        // If the listing throws partway, the items added so far stay in the map
                        // and are still processed.
                        objects.put(path, migration);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

}
