/*
 * Keeps a context, a public key and a listener for in-app billing, plus logging helpers that write
 * under the tag held in logTag. Debug and info messages go out only while debugLogging is true,
 * whereas errors and warnings are always logged with a fixed prefix. getSkuDetails and getPurchase
 * return null and verifySignature returns false whatever they are given. The remaining operations
 * have empty bodies, so the listener is never called from this class.
 */
package jp.norbeza.smartphone.fukuishimbun.library.InAppBillingNew;

import androidx.annotation.Nullable;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class InAppBillingHelper {

    /**
     * Results a caller would receive from billing operations; nothing in this class invokes it.
     */
    public interface BillingListener {
        void onSetupResult(boolean success);
        void onPurchaseResult(Object result);
        void onQueryFinished(List<Object> purchases, String itemType);

        void onConsumeFinished(List<Object> items, String type);
    }

    // Whether debug messages are logged
    boolean debugLogging = false;

    // Is setup done?
    boolean initialized = false;

    // SKU list
    private List<String> skuList = new ArrayList<>();

    private final String publicKey;
    String pendingSku;

    public void setDebugLogging(boolean enabled) {
        debugLogging = enabled;
    }

    private final Context context;
    private final BillingListener listener;

    public InAppBillingHelper(Context context, String publicKey, BillingListener listener) {
        this.context = context; this.publicKey = publicKey; this.listener = listener;
    }

    void logDebug(String msg) {
        if (debugLogging) {
            Log.d(logTag, msg);
        }
    }

    void logError(String msg) {
        Log.e(logTag, "In-app billing error: " + msg);
    }

    void logInfo(String msg) {
        if (debugLogging) {
            Log.i(logTag, msg);
        }
    }

    void logWarning(String msg) {
        Log.w(logTag, "In-app billing warning: " + msg);
    }

    /**
     * Assigned when the object is built, before any log method can run, even though it is declared
     * below them.
     */
    String logTag = "BillingHelper";

    /**
     * Reports the initialized flag, which nothing in this class sets to true, so it returns false
     * unless another class in the package changes it.
     */
    public boolean isInitialized() { return initialized; }

    private void clearState() {

    }

    public Object getSkuDetails(List<Object> skuDetails, String sku) {
        return null;
    }

    public Object getPurchase(@Nullable List<Object> purchases, String sku) {
        return null;
    }

    public void querySkus(String type, List<String> skuList) {}

    public void subscribe(Activity activity, String sku) {}

    public void purchase(Activity activity, String sku) {}

    public void consume(String sku) {}

    private void consumePurchase(Object purchase) {

    }

    public void checkSku(String sku) {
    }

    private void queryInventory(List<Object> addAll, String sku) {

    }

    private void launchPurchaseFlow(Activity activity, String sku) {

    }

    public void handleActivityResult(Object data) {

    }
    public void startSetup() {

    }

    private boolean verifySignature(String signedData, String signature) {
        return false;
    }

    public void dispose() {

    }
}
