/*
 * Contract for an ad backend, visible only inside this package. Banners load into a FrameLayout
 * and report through AdEventListener. Interstitials load with an AdCallback and are shown later
 * from an Activity with the loaded ad. onStart, onResume and onDestroy follow the host's
 * lifecycle.
 */
package jp.norbeza.smartphone.fukuishimbun.library.Admob;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import jp.norbeza.smartphone.fukuishimbun.model.Advertise;

/**
 * 広告プロバイダインターフェース
 */
interface AdProvider {

    void loadBanner(Context ctx, Advertise advertise, FrameLayout frame, int width, boolean verLarge, final AdEventListener listener);

    void showBanner(FrameLayout frame, Context context, Advertise advertise);

    void loadInterstitial(Context ctx, Advertise advertise, AdCallback callback);

    /**
     * The ad argument is an Object so each backend can pass its own ad type through
     * AdCallback.onAdShown.
     */
    void showInterstitial(Activity activity, Object ad);

    void onStart();

    void onResume();

    void onDestroy();

}
