/*
 * Click handler for a purchase button, built with the fragment that owns the button and the button
 * itself.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.intro;

import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentTransaction;

import jp.norbeza.smartphone.fukuishimbun.AppBuildConfig;
import jp.norbeza.smartphone.fukuishimbun.ui.process.ProcessActivity;

class PurchaseClickListener implements View.OnClickListener {

    final IntroPageFragment fragment;
    final Button opt;

    PurchaseClickListener(IntroPageFragment fragment, Button opt) {

        this.fragment = fragment;
        this.opt = opt;
    }

    @Override
    public void onClick(View v) {
        // When the flag holds, the subscription screen replaces the whole content area, and
        // back-stacking lets the back key restore the intro. Otherwise the click only swaps opt's
        // listener for the host, which must be a ProcessActivity, so later taps go straight to the
        // activity.
        if (AppBuildConfig.FALSE_BOXED) {
            SubscriptionInfoFragment subscriptionInfoFragment = new SubscriptionInfoFragment();
            final FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();
            ft.replace(android.R.id.content, subscriptionInfoFragment);
            ft.addToBackStack(null);
            // フェード遷移
            ft.setTransition(4099);
            ft.commit();
        } else
            opt.setOnClickListener((ProcessActivity) fragment.getActivity());
    }

}
