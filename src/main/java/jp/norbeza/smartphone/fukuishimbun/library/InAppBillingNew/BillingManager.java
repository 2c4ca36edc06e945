/*
 * Holds a context and a callback for billing events, and the constructor reports setup as finished
 * straight away by calling onSetupFinished. Every other method has an empty body, so connecting,
 * querying, purchasing, restoring and disposing return without touching the helper or calling
 * back. The billingHelper, connected and busy fields are never read or written after their initial
 * values.
 */
package jp.norbeza.smartphone.fukuishimbun.library.InAppBillingNew;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.model.MyPurchase;

public class BillingManager {
    private final Context context;
    private InAppBillingHelper billingHelper;

    private final BillingManagerCallback callback;
    private Boolean connected = false;
    private boolean busy = false;

    /**
     * Callback set for billing events; of its methods, only onSetupFinished is called by this
     * class.
     */
    public interface BillingManagerCallback {

        void onSetupFinished();

        // 課金アイテムの購入完了・課金ユーザー情報取得
        void onPurchasesLoaded(List<Object> purchases, String sku);

        // 仮想アイテム情報取得完了
        void onInventoryLoaded(List<Object> billingInfoList);

        // サービス切断
        void onDisconnected();

        // 購入成功
        void onPurchaseSuccess(MyPurchase purchase);

        // 購入失敗
        void onPurchaseFailed(Object billingResult);

        // 購入復元
        void onPurchaseRestored(MyPurchase purchase, Boolean flipPayResult);
    }

    /**
     * base64PublicKey is not kept. The callback must already be usable when the constructor runs,
     * since onSetupFinished is called synchronously inside it.
     */
    public BillingManager(Context context, final String base64PublicKey, final
    BillingManagerCallback callback) {
        this.context = context;
        this.callback = callback;
        this.callback.onSetupFinished();
    }

    private void logDebug(String msg) {
    }

    public void queryPurchases(final List<Object> skuList) {
    }

    public void consumeItems(final List<Object> consumeListener) {
    }

    public void connect() {
    }

    public void disconnect() {
    }

    public void startSetup() {
    }

    public void refresh() {
    }

    public void restore() {
    }

    public void purchase(String sku) {
    }

    public void launchPurchase(Activity activity) {
    }

    public void dispose() {
    }
}
