/*
 * Callback through which a host tells a fragment whether it is visible.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.category.flash;

interface FlashNewsVisibilityListener {
    void onVisibilityChanged(boolean visible);
}
