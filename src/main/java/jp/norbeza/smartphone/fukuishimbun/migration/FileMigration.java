/*
 * Base for the directory-based migrations. run calls loadFiles to fill a map of item objects keyed
 * by file path, then either reports completion at once when the map is empty or calls
 * processFiles. Each item's finish or failure removes its key, and the listener hears the class
 * name once the map becomes empty.
 */
package jp.norbeza.smartphone.fukuishimbun.migration;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

import jp.norbeza.smartphone.fukuishimbun.BaseApp;
import jp.norbeza.smartphone.fukuishimbun.utils.FileStorage;

public class FileMigration<MigrationObject> implements MigrationItemListener {
    protected String directoryName;
    protected FileStorage fileStorage;
    /**
     * A ConcurrentHashMap, because item callbacks can remove entries while processFiles is still
     * iterating.
     */
    protected ConcurrentHashMap<String, MigrationObject> objects = new ConcurrentHashMap<String, MigrationObject>();
    MigrationFinishedListener listener;

    public FileMigration(String directoryName, MigrationFinishedListener listener) {
        this.directoryName = directoryName;
        this.listener = listener;
        this.fileStorage = new FileStorage(BaseApp.getInstance());
    }

    @Override
    public void onItemFailed(int i, String s) {
        // The error code is ignored; a failed item counts toward completion just like a finished
        // one.
        this.objects.remove(s);
        if (this.objects.isEmpty() && this.listener != null) {
            // The class name is the key MigrationManager uses to track this migration.
            this.listener.onFinished(this.getClass().getName());
        }
    }

    @Override
    public void onItemFinished(String s) {
        this.objects.remove(s);
        if (this.objects.isEmpty() && this.listener != null) {
            this.listener.onFinished(this.getClass().getName());
        }
    }

    public File getDirectory() {
        // Looks up the directory by name through FileStorage; subclasses treat a null or missing
        // result as having nothing to migrate.
        return this.fileStorage.findFile(this.directoryName);
    }

    public void loadFiles() {
    }

    public void processFiles() {
    }

    public void run() {
        this.loadFiles();
        // With no items, processFiles never runs and completion is reported right away.
        if (this.objects.isEmpty() && this.listener != null) {
            this.listener.onFinished(this.getClass().getName());
        } else {
            this.processFiles();
        }
    }

    public interface MigrationFinishedListener {
        void onFinished(String className);
    }

}
