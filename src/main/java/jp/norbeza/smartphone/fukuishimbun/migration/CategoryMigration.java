/*
 * Finds category files named by a number in the given directory and runs one per-file category
 * migration object on each. loadFiles fills the inherited map keyed by absolute path, and
 * processFiles starts every item with this object as its listener. The inherited run decides
 * whether processing is needed at all.
 */
package jp.norbeza.smartphone.fukuishimbun.migration;

import java.io.File;
import java.util.Map;

public class CategoryMigration extends FileMigration<jp.norbeza.smartphone.fukuishimbun.migration.object.CategoryMigration> {

    public CategoryMigration(String directoryName, MigrationFinishedListener listener) {
        super(directoryName, listener);
    }

    @Override
    public void processFiles() {
        for (Map.Entry<String, jp.norbeza.smartphone.fukuishimbun.migration.object.CategoryMigration> entry : objects.entrySet()) {
            jp.norbeza.smartphone.fukuishimbun.migration.object.CategoryMigration migration = entry.getValue();
            // Each item reports back through onItemFinished or onItemFailed, which remove entries
            // from this same map.
            migration.execute(this);
        }
    }

    @Override
    public void loadFiles() {
        objects.clear();
        try {
            File categoryDir = this.getDirectory();
            if (categoryDir != null && categoryDir.exists()) {
                // If listFiles returns null the exception is caught by the outer catch, the map
                // stays empty, and run reports the migration as finished at once.
                for (File file : categoryDir.listFiles()) {
                    if (file.isFile()) {
                        try {
                            String key = file.getName();
                            // The parsed value is discarded; this only filters names, so "12"
                            // passes while "abc" and "clipping" are skipped.
                            Long.parseLong(key);
                            // 数値エラーの場合カテゴリでないので処理しない
                        } catch (Exception e) {
                            continue;
                        }
                        // The file named "1" is a valid number but is always excluded.
                        if ("1".equals(file.getName())) {
                            continue;
                        }
                        String path = file.getAbsolutePath();
                        jp.norbeza.smartphone.fukuishimbun.migration.object.CategoryMigration migration = new jp.norbeza.smartphone.fukuishimbun.migration.object.CategoryMigration(path);
                        objects.put(path, migration);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

}
