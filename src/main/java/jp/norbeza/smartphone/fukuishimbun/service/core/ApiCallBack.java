package jp.norbeza.smartphone.fukuishimbun.service.core;

import jp.norbeza.smartphone.fukuishimbun.service.OnServiceErrorListener;

/**
 * Keeps the listener for connection errors and timeouts. Static, so the last handler registered
 * replaces the previous one.
 */
public class ApiCallBack {

    private static OnServiceErrorListener sListener;

    public static void setOnServiceErrorListener(OnServiceErrorListener listener) {
        sListener = listener;
    }
}
