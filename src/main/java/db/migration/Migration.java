package db.migration;

import androidx.annotation.NonNull;

import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Base class for a database migration.
 */
public abstract class Migration {
    /**
     * The start version of the database.
     */
    public final int startVersion;
    /**
     * The end version of the database after this migration is applied.
     */
    public final int endVersion;

    /**
     * Creates a new migration between {@code startVersion} and {@code endVersion}.
     *
     * @param startVersion The start version
     * @param endVersion The end version
     */
    public Migration(int startVersion, int endVersion) {
        // Neither version is checked here, so nothing requires endVersion to differ from or exceed
        // startVersion.
        this.startVersion = startVersion;
        this.endVersion = endVersion;
    }

    /**
     * Should run the necessary migrations.
     *
     * @param database The database instance
     */
    public abstract void migrate(@NonNull SupportSQLiteDatabase database);
}
