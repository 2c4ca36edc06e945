/*
 * Reports success or failure of a banner load, with no details attached.
 */
package jp.norbeza.smartphone.fukuishimbun.library.Admob;

public interface AdEventListener {
	public void onSuccess();

	public void onFailure();
}
