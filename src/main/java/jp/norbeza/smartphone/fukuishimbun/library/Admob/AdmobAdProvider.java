/*
 * Lets callers hold an AdProvider when no ads should appear. The constructor keeps nothing, and no
 * listener or callback passed in is ever called, so code waiting for onSuccess or onAdLoaded gets
 * no reply.
 */
package jp.norbeza.smartphone.fukuishimbun.library.Admob;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import jp.norbeza.smartphone.fukuishimbun.model.Advertise;

/**
 * 広告プロバイダの空スタブ
 * すべてのメソッドは何もしない。
 */
public class AdmobAdProvider implements AdProvider {

    public AdmobAdProvider(Activity context) {
    }

    @Override public void loadBanner(Context ctx, Advertise ad, FrameLayout frame, int width, boolean verLarge, AdEventListener listener) {}
    @Override public void showBanner(FrameLayout frame, Context context, Advertise ad) {}
    @Override public void loadInterstitial(Context ctx, Advertise ad, AdCallback callback) {}
    @Override public void showInterstitial(Activity activity, Object ad) {}
    @Override public void onStart() {}
    @Override public void onResume() {}
    @Override public void onDestroy() {}

    /**
     * release is not part of AdProvider, so callers need the concrete type to reach it.
     */
    public void release() {}
}
