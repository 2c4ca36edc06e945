/*
 * Builds the single intro screen of the onboarding pager. It inflates one fixed layout and routes
 * the purchase, restore, login and sample buttons to the hosting ProcessActivity when the host is
 * one. It handles the information buttons itself by opening WebLicenseActivity with a title and a
 * URL read from the app manifest's meta-data. Instances must come from newInstance, because
 * onCreate rejects missing arguments. onViewCreated then applies the stored background color, and
 * onDestroyView recycles whatever bitmaps the array holds.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.intro;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.Objects;

import jp.norbeza.smartphone.fukuishimbun.ui.dialog.LicenseDialog;
import jp.norbeza.smartphone.fukuishimbun.ui.process.ProcessActivity;
import jp.norbeza.smartphone.fukuishimbun.ui.web.WebLicenseActivity;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.co.kochinews.smartphone.R;

public class IntroPageFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle keys written by newInstance and read back in onCreate; both must be present or
     * onCreate throws.
     */
    private static final String ARG_BACKGROUND_COLOR = "backgroundColor";
    private static final String ARG_PAGE = "page";

    /**
     * Applied to the intro_background view only when it is zero or greater; IntroPagerAdapter
     * passes -1, which leaves the layout's own background in place.
     */
    private int backgroundColor;
    /**
     * Page index, stored as the root view's tag in onCreateView.
     */
    private int page;

    /**
     * Three fixed slots; onDestroyView recycles and nulls any filled entry so the pixel memory
     * goes with the view.
     */
    private Bitmap[] bitmaps = new Bitmap[3];
    /**
     * Set in onCreateView; holds null when the inflated layout has no lnBack view.
     */
    LinearLayout backLayout;
    RelativeLayout relativeLayout;

    public IntroPageFragment() {
    }

    /**
     * Shows LicenseDialog with the given LICENSE_TYPE. commitAllowingStateLoss lets the add go
     * through even after the activity has saved its state, where a plain commit would throw. Any
     * failure, such as no attached activity, is caught and only printed.
     */
    private void showLicenseDialog(int type) {
        try {
            Bundle args = new Bundle();
            args.putInt("LICENSE_TYPE", type);
            LicenseDialog mLicenseDialog = LicenseDialog.newInstance(args);
            final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.add(mLicenseDialog, null);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any failure is caught and yields the empty string, so callers always get a non-null result.
     * Failures include a missing meta-data bundle, a key whose value is null, or no attached
     * context.
     */
    private String readMetaData(String key) {
        String api = "";
        ApplicationInfo ai;
        try {
            ai = this.getContext().getPackageManager().getApplicationInfo(this.getContext().getPackageName(), PackageManager.GET_META_DATA);
            Object value = ai.metaData.get(key);
            api = value.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return api;
    }

    @Override
    public void onClick(View view) {

        // クリックされた場所によって、タイトル・ＵＲＬの選択を切り替える
        String pageTitle = "";
        String url = "";
        // Each case pairs a string resource for the title with a manifest meta-data key for the
        // URL. For example, the faq button gives the info_help_faq title and the NorbeZaSiteFAQURL
        // value.
        int pd = view.getId();

        switch (pd) {
            case R.id.terms:
                DebugLog.debug(DebugLog.getCallerLocation(), "**** 利用規約 ****");
                pageTitle = getResources().getString(R.string.information_terms_of_use);
                url = readMetaData("NorbeZaSiteTermsURL");
                break;
            case R.id.privacy:
                DebugLog.debug(DebugLog.getCallerLocation(), "**** プライバシーポリシー ****");
                pageTitle = getResources().getString(R.string.information_privacy_policy);
                url = readMetaData("NorbeZaSitePrivacyPolicyURL");
                break;
            case R.id.autorenewable:
                DebugLog.debug(DebugLog.getCallerLocation(), "**** 定期購読について ****");
                pageTitle = getResources().getString(R.string.information_auto_renewable);
                url = readMetaData("NorbeZaSiteAutoRenewableURL");
                break;
            case R.id.faq:
                DebugLog.debug(DebugLog.getCallerLocation(), "**** FAQ ****");
                pageTitle = getResources().getString(R.string.info_help_faq);
                url = this.readMetaData("NorbeZaSiteFAQURL");
                break;
            case R.id.Inquiry:
                DebugLog.debug(DebugLog.getCallerLocation(), "**** 問い合わせ ****");
                pageTitle = getResources().getString(R.string.information_app_inquiry);
                url = this.readMetaData("NorbeZaSiteInquiryURL");
                break;
            case R.id.contact:
                DebugLog.debug(DebugLog.getCallerLocation(), "**** お問い合わせ ****");
                pageTitle = getResources().getString(R.string.information_user_contact);
                url = this.readMetaData("NorbeZaSiteUserContactURL");
                break;
            case R.id.AboutNewsContent:
                DebugLog.debug(DebugLog.getCallerLocation(), "**** ニュースコンテンツについて ****");
                pageTitle = getResources().getString(R.string.ABOUT_NEWS_CONTENT);
                url = this.readMetaData("NorbeZaAboutNewsContentURL");
                break;
            // An unmatched id still reaches the launch below, with an empty title and an empty
            // URL.
            default:
                url = "";
                break;
        }

        Intent intent = new Intent(getActivity(), WebLicenseActivity.class);
        // REORDER_TO_FRONT brings an already running WebLicenseActivity to the top instead of
        // stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("MENU_ABOUT_TITLE", pageTitle);
        intent.putExtra("MENU_ABOUT_URL", url);
        startActivity(intent);
    }

    /**
     * requireNonNull throws NullPointerException when the fragment is no longer attached to an
     * activity.
     */
    private void goBack(View rootView) {
        ComponentActivity activity = getActivity();
        Objects.requireNonNull(activity);
        activity.onBackPressed();
    }

    /**
     * Values travel as fragment arguments, so they survive the system recreating the fragment.
     * Pass a negative color to keep the layout's background.
     */
    public static IntroPageFragment newInstance(int backgroundColor, int page) {
        IntroPageFragment pageFragment = new IntroPageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_BACKGROUND_COLOR, backgroundColor);
        args.putInt(ARG_PAGE, page);
        pageFragment.setArguments(args);

        return pageFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Precondition: arguments must be set, as newInstance does. With no bundle, getArguments()
        // returns null and this line throws before the key check.
        if (!getArguments().containsKey(ARG_BACKGROUND_COLOR))
            throw new RuntimeException("Fragment must contain a \"" + ARG_BACKGROUND_COLOR + "\" argument!");
        backgroundColor = getArguments().getInt(ARG_BACKGROUND_COLOR);

        if (!getArguments().containsKey(ARG_PAGE))
            throw new RuntimeException("Fragment must contain a \"" + ARG_PAGE + "\" argument!");
        page = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View layout = getActivity().getLayoutInflater().inflate(R.layout.intro_fragment_layout_1, container, false);
        layout.setTag(page);
        // 購読開始ボタン
        Button buttonPay = (Button) layout.findViewById(R.id.buttonPay);
        try {
            backLayout = (LinearLayout) layout.findViewById(R.id.lnBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The purchase, restore, login and sample buttons all delegate to the host only when it is
        // a ProcessActivity; under any other host they get no listener.
        if (getActivity() instanceof ProcessActivity) {
            buttonPay.setOnClickListener((ProcessActivity) getActivity());
        }
        // 復元ボタン
        Button buttonRestore = (Button) layout.findViewById(R.id.buttonRestore);
        if (getActivity() instanceof ProcessActivity) {
            buttonRestore.setOnClickListener((ProcessActivity) getActivity());
        }

        // 登録済みユーザーボタン
        Button buttonLogin = (Button) layout.findViewById(R.id.buttonLogin);
        if (getActivity() instanceof ProcessActivity) {
            buttonLogin.setOnClickListener((ProcessActivity) getActivity());
        }
        // サンプルニュースのボタンとリンク見出しは非表示
        TextView AboveLink = (TextView) layout.findViewById(R.id.AboveLink);
        Button buttonAboutSamples = (Button) layout.findViewById(R.id.demoNews);
        buttonAboutSamples.setVisibility(View.GONE);
        AboveLink.setVisibility(View.GONE);
        if (getActivity() instanceof ProcessActivity) {
            buttonAboutSamples.setOnClickListener((ProcessActivity) getActivity());
        }

        // 定期購読規約
        Button mbuttonRenewable = (Button) layout.findViewById(R.id.autorenewable);
        // These information buttons route to this fragment's onClick, which picks the title and
        // URL by view id.
        mbuttonRenewable.setOnClickListener(this);
        // プライバシーポリシー
        Button mbuttonPrivacy = (Button) layout.findViewById(R.id.privacy);
        mbuttonPrivacy.setOnClickListener(this);
        // ヘルプ(FAQ)
        Button mbuttonFAQ = (Button) layout.findViewById(R.id.faq);
        mbuttonFAQ.setOnClickListener(this);
        // 利用規約
        Button mbuttonTerms = (Button) layout.findViewById(R.id.terms);
        mbuttonTerms.setOnClickListener(this);
        // お問い合わせ
        try {
            // Only the contact button is null-checked, so layouts without it are accepted. The
            // layout must contain every other id looked up above.
            Button mbuttonContact = (Button) layout.findViewById(R.id.contact);
            if (mbuttonContact != null) {
                mbuttonContact.setOnClickListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The -1 sent by IntroPagerAdapter fails this test, so the background view keeps its XML
        // color.
        if (backgroundColor >= 0) {
            View background = view.findViewById(R.id.intro_background);
            background.setBackgroundColor(backgroundColor);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each slot is set to null whether or not recycle threw, so a later pass skips it.
        if (bitmaps != null) {
            for (int i = 0; i < bitmaps.length; i++) {
                if (bitmaps[i] != null) {
                    try {
                        bitmaps[i].recycle();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                bitmaps[i] = null;
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.debug("queryClass", this.getClass().getName());

    }

    /**
     * Lets code holding only the fragment reference trigger back navigation; rootView is passed on
     * unchanged.
     */
    public static void onBackRequested(IntroPageFragment self, View rootView) {
        self.goBack(rootView);
    }
}
