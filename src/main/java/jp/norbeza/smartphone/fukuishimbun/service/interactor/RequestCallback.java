/*
 * Receives the outcome of an interactor request: the reply, an error message, or a cancelled
 * retry.
 */
package jp.norbeza.smartphone.fukuishimbun.service.interactor;

/**
 * @Description : リクエストコールバック定義
 */

public interface RequestCallback<R> {

    void onSuccess(R response);
    void onError(String message);

    void onCancelRetry();
}
