/*
 * Receives the outcome of an ad load and later show and close events.
 */
package jp.norbeza.smartphone.fukuishimbun.library.Admob;

/**
 * 広告ロード結果コールバックインターフェース
 */
public interface AdCallback {
    void onAdLoaded();
    void onAdError(Object error);
    void onAdClosed();
    void onAdShown(Object ad);
}
