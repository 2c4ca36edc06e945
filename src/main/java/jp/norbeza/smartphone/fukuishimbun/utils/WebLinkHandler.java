/*
 * Routes URLs raised by a WebView. LINE share links are rewritten into the LINE app's share
 * scheme, two kinds of URL are handed to an external app, and all other URLs load in the same
 * WebView. It also shows a blocking dialog for SSL certificate errors that makes the user either
 * proceed with or cancel the pending load. Every external launch goes through openExternalUrl, and
 * the share method relies on its exceptions to step down to fallback targets.
 */
package jp.norbeza.smartphone.fukuishimbun.utils;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import jp.norbeza.smartphone.fukuishimbun.BaseApp;

public class WebLinkHandler {

    /**
     * The app-store listing opened as the last fallback when the share scheme cannot be launched.
     */
    static String lineMarketUrl = "market://details?id=jp.naver.line.android";
    /**
     * Has a trailing space, which is trimmed before text is appended but kept when the bare URL is
     * sent as a fallback.
     */
    static String lineShareUrl = "line://share?text= ";

    public static boolean openLineShare(String url, Context context) {
        boolean result = false;
        // Takes the part after the first "url=", so a link ending in "?url=abc" opens the share
        // scheme with "abc"; if "url=" appears twice, only the text between the first and second
        // occurrence is used. Without "url=", the index 1 access throws, the bare share URL is
        // tried next, and if that launch also throws, the store listing opens.
        if (url.startsWith("https://social-plugins.line.me")) {
            try {
                String[] texts1 = url.split("url=");
                result = openExternalUrl(lineShareUrl.trim() + texts1[1], context);
            } catch (Exception e) {
                try {
                    result = openExternalUrl(lineShareUrl, context);
                } catch (Exception ex) {
                    result = openExternalUrl(lineMarketUrl, context);
                }
            }
        } else if (url.startsWith("http://line.me/R/msg/text/")) {
            try {
                String[] texts1 = url.split("text/");
                result = openExternalUrl(lineShareUrl.trim() + texts1[1], context);
            } catch (Exception e) {
                try {
                    result = openExternalUrl(lineShareUrl, context);
                } catch (Exception ex) {
                    result = openExternalUrl(lineMarketUrl, context);
                }
            }
        }
        // false only when the URL matches neither prefix; a successful launch returns true.
        return result;
    }

    /**
     * WebResourceRequest needs API 21. Both branches return true, so the WebView never handles the
     * navigation itself: matched URLs open externally using request.getUrl(), and all others are
     * loaded into the view from the url argument.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static boolean shouldOverrideUrl(String url, Context context, WebView webView, WebResourceRequest request) {
        if (url.contains("https://www.publisher.example/auth/update") || url.endsWith("corporate/price_navi")) {
            return openExternalUrl(request.getUrl().toString(), context);
        } else {
            webView.loadUrl(url);
        }
        return true;
    }

    public static void showSslErrorDialog(SslErrorHandler handler, SslError error, Activity activity, boolean disable) {
        // With a null activity nothing is shown, and the handler is neither proceeded nor
        // cancelled.
        if (activity != null) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // Starts with the issuer's common name in quotes; a length of 2 means the name was
                // empty, so the bare quotes are dropped.
                String errorString = "\"" + error.getCertificate().getIssuedBy().getCName() + "\"";
                errorString = errorString.length() > 2 ? errorString : "";
                int err = error.getPrimaryError();
                // Appends a message for the primary error: not yet valid, untrusted, expired, host
                // mismatch, or a general certificate error for any other code.
                switch (err) {
                    case SslError.SSL_NOTYETVALID:
                        errorString += "この証明書は、まだ有効ではありません。";
                        break;
                    case SslError.SSL_UNTRUSTED:
                        errorString += "この証明書は、信頼されていない証明書です。";
                        break;
                    case SslError.SSL_EXPIRED:
                        errorString += "この証明書は期限が切れています。";
                        break;
                    case SslError.SSL_IDMISMATCH:
                        errorString += "この証明書はホスト名が異なります。";
                        break;
                    default:
                        errorString += "SSL証明書エラーが発生しました。";
                }
                builder.setTitle("SSL証明書エラー");
                builder.setMessage(errorString);
                // When disable is set, BaseApp's setSubscribed(true) runs before the load
                // proceeds.
                builder.setPositiveButton("続ける", (dialog, which) -> {
                    if (disable) {
                        BaseApp.getInstance().setSubscribed(true);
                    }
                    handler.proceed();
                });
                // When disable is set, BaseApp's setEnabled(true) runs before the load is
                // cancelled.
                builder.setNegativeButton("キャンセル", (dialog, which) -> {
                    if (disable) {
                        BaseApp.getInstance().setEnabled(true);
                    }
                    handler.cancel();
                });
                Dialog dialog = builder.create();
                // Neither the back key nor a touch outside can dismiss the dialog, so the handler
                // is settled only through one of the two buttons.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } catch (Exception exception) {
                exception.printStackTrace();
                DebugLog.error(DebugLog.getCallerLocation(), "Handle ssl error exception: " + exception.getMessage());
                handler.cancel();
            }
        }
    }

    /**
     * Returns true whenever startActivity returns normally; an exception such as no app handling
     * the URL propagates to the caller, and openLineShare uses that to move to its fallbacks.
     */
    private static boolean openExternalUrl(String url, Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        return true;
    }
}
