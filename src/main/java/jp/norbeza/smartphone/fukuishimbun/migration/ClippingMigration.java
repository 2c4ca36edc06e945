/*
 * Migrates the clipped-article file, named "clipping", from the given directory. At most one item
 * is loaded, keyed by its absolute path, and it reports back through the inherited listener
 * methods.
 */
package jp.norbeza.smartphone.fukuishimbun.migration;

import java.io.File;
import java.util.Map;

import jp.norbeza.smartphone.fukuishimbun.migration.object.ClippedArticleMigration;

public class ClippingMigration extends FileMigration<ClippedArticleMigration> {

    public ClippingMigration(String directoryName, MigrationFinishedListener listener) {
        super(directoryName, listener);
    }

    @Override
    public void processFiles() {
        for (Map.Entry<String, ClippedArticleMigration> entry : objects.entrySet()) {
            ClippedArticleMigration migration = entry.getValue();
            migration.execute(this);
        }
    }

    @Override
    public void loadFiles() {
        objects.clear();
        try {
            File allDir = this.getDirectory();
            if (allDir != null && allDir.exists()) {
                for (File file : allDir.listFiles()) {
                    // The break stops at the first match, so the map holds zero or one entry.
                    if (file.isFile() && file.getName().equals("clipping")) {
                        String path = file.getAbsolutePath();
                        ClippedArticleMigration migration = new ClippedArticleMigration(path);
                        objects.put(path, migration);
                        // Any error while listing leaves the map empty, and run then reports this
                        // migration as finished without processing.
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

}
