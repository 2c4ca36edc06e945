/*
 * Callback pair the DAOs invoke when a Realm write finishes or fails.
 */
package jp.norbeza.smartphone.fukuishimbun.realm;

public interface OnRealmListener {

    public void onSuccess();

    public void onError(String message);
}
