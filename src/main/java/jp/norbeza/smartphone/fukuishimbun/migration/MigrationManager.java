/*
 * Runs the five file migrations once per user ID on a background thread and tells a listener when
 * they start and when all have finished. A class-level lock with a volatile flag keeps two runs
 * from overlapping. Each FileMigration reports back through onFinished, which removes its entry
 * and ends the run when none are left.
 */
package jp.norbeza.smartphone.fukuishimbun.migration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.norbeza.smartphone.fukuishimbun.utils.AppPreferences;

public class MigrationManager implements FileMigration.MigrationFinishedListener {

    protected ConcurrentHashMap<String, FileMigration> migrations;
    private MigrationManagerListener listener;
    private static volatile boolean migrating;
    /**
     * Set to the current user ID when migrations are registered. A later run for the same ID skips
     * straight to onAllFinished.
     */
    public static String lastUserKey = ""; 

    public interface MigrationManagerListener {
        void onStarted();
        void onAllFinished();
    }

    public static MigrationManager getInstance() {
        if (instance == null) {
            instance = new MigrationManager();
        }

        return instance;
    }

    private static MigrationManager instance;

   public MigrationManager() {
        migrations = new ConcurrentHashMap<String, FileMigration>();
        // Clears an already empty map, so it has no effect.
        migrations.clear();
    }

    private void registerMigrations() {
    	// lastUserKey is recorded before any migration runs, so a run that has started counts for
    	// this user.
    	migrations.clear();
        lastUserKey = AppPreferences.getInstance().getNorbeZaUserId();
    	// カテゴリ一覧データ作成
        migrations.put(CategoryMigration.class.getName(), new CategoryMigration("CATEGORY", this));
        // 削除カテゴリ情報
        migrations.put(DeleteCategoriesMigration.class.getName(), new DeleteCategoriesMigration("CATEGORY", this));
        // 記事本文
        migrations.put(NewsDataMigration.class.getName(), new NewsDataMigration("NEWS/data/", this));
        // クリップ記事
        migrations.put(ClippingMigration.class.getName(), new ClippingMigration("function", this));
        // ランキング情報
        migrations.put(RankMigration.class.getName(), new RankMigration("NEWS", this));
    }

    @Override
    public void onFinished(String className) {
        // migrating is reset only after every registered migration has reported.
        migrations.remove(className);
        if (migrations.isEmpty()) {
            migrating = false;
        }
        if (migrations.isEmpty() && listener != null) {
            listener.onAllFinished();
        }
    }

    public void start(MigrationManagerListener listener) {
        final MigrationManager manager = this;
    	this.listener = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // runMigrations runs on a new thread, so the listener's callbacks also arrive off
                // the calling thread.
                manager.runMigrations();
            }
        }).start();
    }

   public void runMigrations() {
       synchronized (MigrationManager.class) {
       // When this user has already been migrated and no run is in progress, the listener hears
       // onAllFinished without any work being done.
       if ((MigrationManager.lastUserKey.equals(AppPreferences.getInstance().getNorbeZaUserId())) && (migrating == false)) {
            if (listener != null) {
                listener.onAllFinished();
            }
            return;
       }

       // Another run is already in progress, so this call returns without notifying the listener.
       if (migrating) {
           return;
       }

       migrating = true;
       }

       registerMigrations();

        if (listener != null) {
            this.listener.onStarted();     
        }

        // Migrations run one after another on this thread. One that finishes at once removes its
        // entry during the loop, which the ConcurrentHashMap iterator allows without throwing.
        for (Map.Entry<String, FileMigration> entry : this.migrations.entrySet()) {
            entry.getValue().run();
        }
    }

    public void setListener(MigrationManagerListener listener) {
        this.listener = listener;
    }

}
