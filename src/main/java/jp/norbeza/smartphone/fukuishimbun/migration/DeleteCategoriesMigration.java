/*
 * Migrates the file named "deleteCategorys" from the given directory, loading at most one item and
 * running it. It shares the "CATEGORY" directory with the category migration, which skips this
 * file because its name is not a number.
 */
package jp.norbeza.smartphone.fukuishimbun.migration;

import java.io.File;
import java.util.Map;

import jp.norbeza.smartphone.fukuishimbun.migration.object.DeleteCategoryMigration;

public class DeleteCategoriesMigration extends FileMigration<DeleteCategoryMigration> {

    public DeleteCategoriesMigration(String directoryName, MigrationFinishedListener listener) {
        super(directoryName, listener);
    }

    @Override
    public void processFiles() {
        for (Map.Entry<String, DeleteCategoryMigration> entry : objects.entrySet()) {
            DeleteCategoryMigration migration = entry.getValue();
            migration.execute(this);
        }
    }

    @Override
    public void loadFiles() {
        objects.clear();
        try {
            File deleteCategorysDir = this.getDirectory();
            if (deleteCategorysDir != null && deleteCategorysDir.exists()) {
                for (File file : deleteCategorysDir.listFiles()) {
                    // Only an exact name match is taken, and the break stops after the first.
                    if (file.isFile() && file.getName().equals("deleteCategorys")) {
                        String path = file.getAbsolutePath();
                        DeleteCategoryMigration migration = new DeleteCategoryMigration(path);
                        // Keyed by absolute path, the same string that item callbacks pass back to
                        // remove it.
                        objects.put(path, migration);
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

}
