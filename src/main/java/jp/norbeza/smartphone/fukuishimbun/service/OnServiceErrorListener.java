/*
 * Callbacks for connection failures and timeouts, set statically on ApiJsonCallback.
 */
package jp.norbeza.smartphone.fukuishimbun.service;

import retrofit2.Call;

public interface OnServiceErrorListener {

    void onNetworkError();

    void onRequestConnectTimeout(Call call);

}
