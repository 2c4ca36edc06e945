/*
 * Migrates the file named "rank" from the given directory. At most one item is loaded, keyed by
 * its absolute path, and it reports completion through the inherited listener methods.
 */
package jp.norbeza.smartphone.fukuishimbun.migration;

import java.io.File;
import java.util.Map;

import jp.norbeza.smartphone.fukuishimbun.migration.object.UserRankMigration;

public class RankMigration extends FileMigration<UserRankMigration> {

    public RankMigration(String directoryName, MigrationFinishedListener listener) {
        super(directoryName, listener);
    }

    @Override
    public void processFiles() {
        for (Map.Entry<String, UserRankMigration> entry : objects.entrySet()) {
            UserRankMigration migration = entry.getValue();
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
                    // The match is exact and the loop stops at the first hit, so other files in
                    // "NEWS" are ignored.
                    if (file.isFile() && file.getName().equals("rank")) {
                        String path = file.getAbsolutePath();
                        UserRankMigration migration = new UserRankMigration(path);
                        // An error while listing leaves the map empty, and run then reports this
                        // migration as finished.
                        objects.put(path, migration);
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

}
