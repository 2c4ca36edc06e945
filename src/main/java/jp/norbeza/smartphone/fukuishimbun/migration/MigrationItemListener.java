/*
 * Callback an item migration uses to report success or failure to its owning migration.
 */
package jp.norbeza.smartphone.fukuishimbun.migration;

public interface MigrationItemListener {
    void onItemFinished(String result);
    void onItemFailed(int errorCode, String message);
}
