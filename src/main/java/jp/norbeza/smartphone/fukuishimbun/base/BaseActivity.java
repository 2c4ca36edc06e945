/*
 * Abstract base activity that subclasses extend for presenter wiring, alert dialogs and article
 * sharing. onCreate runs the subclass hooks initViews and initData before attaching the presenter,
 * and onDestroy detaches it and dismisses any progress UI. Between onStart and onStop a local
 * broadcast receiver closes the activity when the login action arrives, and onStart also dismisses
 * every non-null dialog recorded in the dialogs list. Each of the three share-panel methods builds
 * a chooser from a clip entry plus one per-package intent made by buildShareIntent and launches it
 * with request code 1, which onActivityResult uses to show a clip-state Snackbar.
 */
package jp.norbeza.smartphone.fukuishimbun.base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.StrictMode;
import android.text.Spannable;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.AppBuildConfig;
import jp.norbeza.smartphone.fukuishimbun.CategoryActivity;
import jp.norbeza.smartphone.fukuishimbun.constant.AppConstants;
import jp.norbeza.smartphone.fukuishimbun.model.Article;
import jp.norbeza.smartphone.fukuishimbun.model.Clipping;
import jp.norbeza.smartphone.fukuishimbun.model.TopNews;
import jp.norbeza.smartphone.fukuishimbun.ui.category.basicContent.detail.DetailActivity;
import jp.norbeza.smartphone.fukuishimbun.ui.category.clipping.ClipToArticleActivity;
import jp.norbeza.smartphone.fukuishimbun.ui.dialog.CommonAlertDialog;
import jp.norbeza.smartphone.fukuishimbun.utils.AppPreferences;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.norbeza.smartphone.fukuishimbun.utils.FileStorage;
import jp.norbeza.smartphone.fukuishimbun.widget.ProgressDialogFragment;
import jp.norbeza.smartphone.fukuishimbun.widget.WidgetUtils;
import jp.co.kochinews.smartphone.R;

/**
 * Generic over the presenter type so subclasses can call their own presenter methods on the
 * presenter field without casting; the class implements BaseView with empty bodies that subclasses
 * override as needed.
 */
public abstract class BaseActivity<T extends BasePresenter> extends AppCompatActivity implements BaseView {
    /**
     * Simple name of the concrete subclass, resolved at construction and used as the log tag in
     * onDestroy and in the share error logs.
     */
    protected final String className = this.getClass().getSimpleName();
    /**
     * Expected to be assigned by the subclass inside initViews or initData, because onCreate
     * attaches the view right after those hooks and skips the attach when this is still null.
     */
    protected T presenter;
    /**
     * Recreated on every onStart and unregistered in onStop or on its first broadcast, so at most
     * one registration of this activity's receiver is live at a time.
     */
    private BroadcastReceiver shareReceiver;
    /**
     * Only the most recently shown progress fragment is held here, so dismissProgressFragment can
     * close just that one.
     */
    private ProgressDialogFragment progressFragment;//プログレスDialog
    /**
     * Dismissed and cleared in onDestroy if it is showing at that point.
     */
    private ProgressDialog progressDialog;
    /**
     * Dialogs added by the show*Dialog helpers and trackDialog; entries are never removed here, so
     * onStart dismisses them again on every later start.
     */
    private ArrayList<CommonAlertDialog> dialogs = new ArrayList<>();

    /**
     * Empty BaseView callbacks; a subclass that wants network errors, messages, loading or retry
     * UI must override these, otherwise the calls do nothing.
     */
    @Override
    public void showNetworkError() {}

    @Override
    public void showErrorMessage(String message) {}

    @Override
    public void showLoading() {}

    @Override
    public void hideLoading() {}

    @Override
    public void showRetryDialog(DialogInterface.OnClickListener listener) {}

    /**
     * The order matters: the subclass builds views and data first, so the presenter can safely
     * call back into the view as soon as attachView runs.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        initData();

        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    /**
     * The presenter is detached before super.onDestroy so it stops calling into an activity that
     * is being torn down.
     */
    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.clearView();
        }

        // Dismissal can throw if the fragment manager state is already saved; the exception is
        // only logged so super.onDestroy still runs.
        try {
            dismissProgressFragment();

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e){
            Log.e(className, e.getMessage() + "");
        }

        super.onDestroy();
    }

    /**
     * Called from onCreate before the presenter is attached; views must exist before any presenter
     * callback arrives.
     */
    protected abstract void initViews();
    protected abstract void initData();
    /**
     * No caller exists in this class; subclasses implement it and call it from their own loading
     * flow.
     */
    protected abstract void setLoading(boolean isLoading);

    // ナビゲーション系の共通処理
    public void closeActivity() {
        finish();
    }

    /**
     * Routes to the article detail screen when the preference flag is set, otherwise to the
     * category screen, then finishes this activity so it is removed from the back stack.
     */
    public void openMainScreen() {
        Intent intent = null;
        int news_id = 0;
        String category_id = "";

        // NotificationFlag
        if(AppPreferences.getInstance().isNotificationFlag()) {
            // The stored id and value from preferences become the news_id and category_id extras
            // that the detail screen receives.
            news_id = AppPreferences.getInstance().lastKnownId;
            category_id = AppPreferences.getInstance().lastKnownValue;
            intent = new Intent(this, DetailActivity.class);
            // SINGLE_TOP with CLEAR_TOP reuses an existing detail instance and pops the activities
            // above it instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("news_id",news_id);
            intent.putExtra("category_id",category_id);
        } else {
            intent = new Intent(this, CategoryActivity.class);
        }
        // Carries the FLASHNEWS_OPEN extra forward only when this activity was itself started with
        // it set to true.
        if(this.getIntent().getBooleanExtra("FLASHNEWS_OPEN",false))    intent.putExtra("FLASHNEWS_OPEN",true);
        startActivity(intent);
        finish();
    }

    //プログレスダイアログの表示
    public void showProgressFragment() {
        // Each call creates a new fragment and overwrites the field; a commit after the state has
        // been saved throws, which is caught and printed instead of crashing.
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            progressFragment = new ProgressDialogFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(progressFragment, null);
            transaction.commit();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    //プログレスダイアログを閉じる
    public void dismissProgressFragment() {
        // Safe to call with no fragment shown because of the null check; any dismissal exception
        // is printed and swallowed.
        try {
            if (progressFragment != null) {
                progressFragment.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //表示中のDialog保持
    public void trackDialog(CommonAlertDialog dialog) {
        // Null dialogs are ignored, so the list holds only real dialogs added here, though the
        // show helpers add theirs directly.
        if (dialog == null) return;
        dialogs.add(dialog);
    }

    // ステータスバーの色
    protected void setStatusBarPrimary() {
        // The status bar takes the app's primary dark color through setStatusBarColor.
        setStatusBarColor(R.color.colorPrimaryDark);
    }

    /**
     * Hook for subclasses to apply shared window styling, at present only the status bar color.
     */
    protected void initBaseViews() {
        setStatusBarPrimary();
    }

    private void setStatusBarColor(int color) {
        // Window.setStatusBarColor exists only from Lollipop, so older devices keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Translucent status must be cleared and system-bar background drawing enabled,
            // otherwise the window ignores setStatusBarColor.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, color));
        }
    }

    @Override
    protected void onStart() {
        // A fresh receiver is registered on each start for the login action; on receipt it
        // unregisters itself and calls closeActivity, so a successful login elsewhere finishes
        // this screen.
        super.onStart();

        IntentFilter filter = new IntentFilter();
        filter.addAction("LOCAL_BROADCAST_LOGIN_OK");

        shareReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DebugLog.debug(DebugLog.getCallerLocation(), "**** onReceive ****");
                // Unregistering inside onReceive lets the broadcast fire at most once per
                // registration.
                LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(shareReceiver);
                closeActivity();
            }
        };
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(shareReceiver, filter);

        try{
            // Dialogs left over from before the activity stopped are dismissed here; each
            // dismissal has its own try so one failing dialog does not stop the rest.
            if (dialogs.size() > 0) {
                for (int i = 0; i < dialogs.size(); i++) {
                    if (dialogs.get(i) != null) {
                        try{
                            dialogs.get(i).dismiss();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Pairs with the registration in onStart so no broadcast reaches a stopped activity.
        if (shareReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(shareReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the result of the share chooser launched with request code 1, which includes the
        // clip entry pointing at ClipToArticleActivity.
        DebugLog.debug(DebugLog.getCallerLocation(), "**** onActivityResult ****");
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one used by all three share-panel methods; other codes are passed
        // to super only.
        if (requestCode == 1) {
            int clip_news_id = -1;
            String clip_msg = "";
            if ( resultCode == Activity.RESULT_OK ) {
                if (data != null) {
                    try {
                        // Defaults to -1 when the extra is missing, which the positive check below
                        // then rejects.
                        clip_news_id = data.getIntExtra("clipping_news_id", -1);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    // Only ids greater than zero produce a Snackbar; a missing, zero or negative
                    // id returns silently.
                    if (clip_news_id > 0) {
                        // クリップフラグを判定しメッセージを表示
                        Clipping clipping = new Clipping(true);
                        if(clipping.checkNewsIdOnClip(clip_news_id)) {
                            // クリップ済み
                            DebugLog.debug(DebugLog.getCallerLocation(), "クリップ済み");
                            clip_msg = getResources().getString(R.string.SNS_CLIP_SUCCESS_ADD);
                        } else if (clipping.checkNewsIdOnClipTopNews(clip_news_id)) {
                            // クリップ済み
                            DebugLog.debug(DebugLog.getCallerLocation(), "クリップ済み");
                            clip_msg = getResources().getString(R.string.SNS_CLIP_SUCCESS_ADD);
                        } else {
                            // 未クリップ
                            DebugLog.debug(DebugLog.getCallerLocation(), "未クリップ");
                            clip_msg = getResources().getString(R.string.SNS_CLIP_SUCCESS_DELETE);
                        }

                        // Anchored to android.R.id.content so the Snackbar works in any subclass
                        // layout.
                        Snackbar.make(this.findViewById(android.R.id.content), clip_msg,
                                Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * シェアパネル表示
     * @param article
     */
    public void showSharePanel(Article article, String categoryId) {
        // When ANALYTICS_ENABLED is true the request is handed entirely to
        // showDynamicLinkSharePanel; the rest of this method builds a plain share with the static
        // share URL from manifest metadata.
        DebugLog.debug(DebugLog.getCallerLocation(), "**** showSharePanel ****");

        Boolean analyticsFlag = AppBuildConfig.ANALYTICS_ENABLED;
        if(analyticsFlag) {
            showDynamicLinkSharePanel(article, categoryId);
            return;
        }

        // A null article shows a Snackbar and stops, since every later step reads the article.
        if (article == null) {
            Snackbar.make(this.findViewById(android.R.id.content), "記事データが読み込めません。", Snackbar.LENGTH_LONG).show();
            return;
        }

        // リソース情報取得
        String shareTitle = "";
        String shareImage = "";
        String shareURL = "";
        String shareSignature = "";
        // Missing metadata or a failed lookup leaves the values at their empty-string defaults,
        // because the exception is printed and the method continues.
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            info.metaData.getString("service_id");
            shareTitle = info.metaData.getString("NorbeZaShareTitleAfterPrefix");
            shareImage = info.metaData.getString("NorbeZaShareImage");
            shareSignature = info.metaData.getString("NorbeZaShareSignature");

            // Both branches read the same NorbeZaShareURL metadata value.
            if(analyticsFlag) {
                shareURL = info.metaData.getString("NorbeZaShareURL");
                Integer.toString(article.getNewsIdInt());
            }else {
                shareURL = info.metaData.getString("NorbeZaShareURL");
            }
            DebugLog.debug(DebugLog.getCallerLocation(), "NorbeZaShareImage=[" + shareImage + "]");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Subject is the article head followed directly by the metadata title, e.g. head "A" and
        // title "B" give "AB".
        final String shareSubject = article.getHead() + shareTitle;
        final String shareText = article.getBody();

        // プルダウン
        List<ResolveInfo> resInfoList;
        // The ACTION_SEND text/plain intent serves both to query installed targets and as the
        // template cloned for each target.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        PackageManager pm = getPackageManager();
        resInfoList = pm.queryIntentActivities(shareIntent, 0);
        // With no target the chooser cannot be built, so a toast is shown and the method returns.
        if (resInfoList.isEmpty()) {
            Toast.makeText(this, "インストール済みアプリがありません", Toast.LENGTH_SHORT).show();
            return;
        }
        // Joined in front of the signature, so signature "S" is passed on as " - S".
        final String pad = " - ";

        try {
            List<Intent> targetShareIntents = new ArrayList<Intent>();
            // The clip entry opens ClipToArticleActivity with the category, the news id and
            // IS_TOP_NEWS false, which is what later comes back into onActivityResult.
            Intent clipIntent = null;
            String clipTitle = "";
            clipIntent = new Intent(this, ClipToArticleActivity.class);
            clipIntent.putExtra("category_id", categoryId);
            clipIntent.putExtra("clipping_news_id", article.getNewsIdInt());
            clipIntent.putExtra("IS_TOP_NEWS", false);

            // 共有項目に追加
            Clipping clipping = new Clipping();
            // The label reads as delete when the article is already clipped and as add otherwise.
            if(clipping.checkNewsIdOnClip(article.getNewsIdInt())) {
                // クリップ済み
                clipTitle = getResources().getString(R.string.CLIP_DELETE_TITLE);
            } else {
                // 未クリップ
                clipTitle = getResources().getString(R.string.CLIP_ADD_TITLE);
            }
            // The clip entry sits at index 0 of the list, so the first app-specific intent is at
            // index 1.
            targetShareIntents.add(new LabeledIntent(clipIntent, getPackageName(), clipTitle, R.drawable.btn_clip));

            // Each resolved activity gets its own clone of the template so per-package extras do
            // not leak between targets, and setClassName pins the clone to that exact activity.
            for (ResolveInfo resInfo : resInfoList) {
                Intent targetIntent = (Intent) shareIntent.clone();

                targetIntent = buildShareIntent(targetIntent, resInfo.activityInfo.packageName.toLowerCase(), shareSubject, shareText, shareURL, shareImage, pad + shareSignature, categoryId);

                targetIntent.setClassName(resInfo.activityInfo.packageName, resInfo.activityInfo.name);
                targetShareIntents.add(targetIntent);
            }
            // From Android 10 the chooser's main intent is built by running the template through
            // buildShareIntent for every target in turn, so it ends up carrying the extras of the
            // last target along with those added before; below Android 10 the first app-specific
            // intent is taken out of the list instead.
            Intent chooserIntent = null;
            // Android 10以降は最後に組み立てた共有インテントでチューザーを作成
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                for (ResolveInfo resInfo : resInfoList) {
                    shareIntent = (Intent) shareIntent.clone();

                    shareIntent = buildShareIntent(shareIntent, resInfo.activityInfo.packageName.toLowerCase(), shareSubject, shareText, shareURL, shareImage, pad + shareSignature, categoryId);
                }
                chooserIntent = Intent.createChooser(shareIntent, getString(R.string.menu_share_chooser_title));
            } else {
                // Removing index 1 takes the first app-specific intent as the chooser base, so it
                // is not listed twice; the resolved list is non-empty here, so index 1 always
                // exists.
                chooserIntent = Intent.createChooser(targetShareIntents.remove(1), getString(R.string.menu_share_chooser_title));
            }
            // CLEAR_TOP with SINGLE_TOP is set on the chooser intent in the same way as in
            // openMainScreen.
            chooserIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The remaining intents, including the clip entry, are shown as extra choices ahead of
            // the system's own targets.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,targetShareIntents.toArray(new Parcelable[] {}));

            // API24以上でこのエクセプションを回避するためのコード
            if (Build.VERSION.SDK_INT >= 24) {
                try {
                    Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                    m.invoke(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Request code 1 routes the result back to onActivityResult for the clip Snackbar.
            startActivityForResult(chooserIntent, 1);
        } catch(Exception e){
            DebugLog.error(className, "Show share panel error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Fills one target's intent depending on the lowercase package name: three packages get
     * dedicated text handling, one of which returns early with its own action and no image, and
     * everything else gets the generic text; an image stream is then attached unless the package
     * is the excluded one.
     */
    private Intent buildShareIntent(Intent shareIntent, String resPackageName, String subject, String text, String url, String imageName, String signature, String categoryId){
        DebugLog.debug(DebugLog.getCallerLocation(), "**** createShareIntent ****");

        // For these branches the text is built by buildShareText from the subject, signature and
        // URL; the article body passed in as text is not used by any branch.
        if ("com.facebook.katana".equals(resPackageName)) {
            DebugLog.debug(DebugLog.getCallerLocation(), "[ Facebook ]");
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, buildShareText(subject, signature, url));
        } else if ("com.twitter.android".equals(resPackageName)) {
            DebugLog.debug(DebugLog.getCallerLocation(), "[ Twitter ]");
            shareIntent.putExtra(Intent.EXTRA_TEXT, buildShareText(subject, signature, url));
        } else if ("com.evernote".equals(resPackageName)) {
            // This target gets its own action, a subject extra and text without the URL, and
            // returns before the image step, so no stream is attached.
            DebugLog.debug(DebugLog.getCallerLocation(), "[ Evernote ]");
            shareIntent.setType("text/plain");
            shareIntent.setAction("com.evernote.action.CREATE_NEW_NOTE");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            shareIntent.putExtra(Intent.EXTRA_TEXT, buildShareText(subject, signature, ""));
            return shareIntent;
        } else {
            // Generic text: subject "T", signature " - S" and url "U" give "T - S\nU"; with no url
            // "T - S"; with no signature "T\nU"; with neither just "T".
            DebugLog.debug(DebugLog.getCallerLocation(), "[ OTHER ]");
            StringBuilder text_buffer = new StringBuilder();
            text_buffer.append(subject);
            if(signature.isEmpty() == false && url.isEmpty() == false) {
                text_buffer.append(signature);
                text_buffer.append("\n");
                text_buffer.append(url);
            } else if(signature.isEmpty() == false) {
                text_buffer.append(signature);
            } else if(url.isEmpty() == false) {
                text_buffer.append("\n");
                text_buffer.append(url);
            }
            shareIntent.putExtra(Intent.EXTRA_TEXT, text_buffer.toString());
        }

        // An empty image name skips the stream; otherwise the icon Uri is added when createIconUri
        // can produce one.
        if(imageName.isEmpty() == false) {
            if (!"jp.naver.line.android".equals(resPackageName)) {
                Uri uri = createIconUri(imageName);
                if (uri != null) {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                }
            }
        }

        return shareIntent;
    }

    /**
     * Same layout as the generic branch: the subject, then the signature if non-empty, then a
     * newline and the URL if non-empty; e.g. ("T", " - S", "") gives "T - S".
     */
    private String buildShareText(String subject, String signature, String url) {
        StringBuilder text_buffer = new StringBuilder();

        text_buffer.append(subject);
        if(signature.isEmpty() == false) {
            text_buffer.append(signature);
        }
        if(url.isEmpty() == false) {
            text_buffer.append("\n");
            text_buffer.append(url);
        }
        return text_buffer.toString();
    }

    /**
     * Returns a Uri for a cached icon.png, or on first use decodes the drawable named by
     * imageName, saves it as icon.png through FileStorage and returns that Uri; null means no icon
     * could be made and the caller then skips the stream.
     */
    private Uri createIconUri(String imageName) {
        int resId;
        Bitmap mBitmap = null;
        Bitmap newBmp = null;
        Uri savedImageURI = null;
        try {
            // 事前にファイルがあるか
            FileStorage fileStorage = new FileStorage(this);
            // Once icon.png exists it is reused as is, so a later change of imageName has no
            // effect until the file is gone.
            File iconFile = fileStorage.findFile("icon.png");
            // アイコンファイルがある場合は終了
            if (iconFile != null) {
                savedImageURI = Uri.fromFile(iconFile);
                return savedImageURI;
            }

            // ファイル名の拡張子をカット
            int position = imageName.lastIndexOf(".");
            // The extension is cut off to get the resource name, e.g. "share.png" gives "share"; a
            // name without a dot leaves the prefix empty, so the lookup returns 0 and nothing is
            // saved.
            String prefix = "";
            if (position != -1) {
                prefix = imageName.substring(0, position);
            }
            DebugLog.debug(DebugLog.getCallerLocation(), "prefix=[" + prefix + "]");
            // getIdentifier returns 0 when no drawable has that name, which the check below relies
            // on.
            resId = getResources().getIdentifier(prefix, "drawable", getPackageName());
            DebugLog.debug(DebugLog.getCallerLocation(), "resourceId=[" + resId + "]");

            // Decoding runs before the id check; with id 0 no bitmap is made and the method
            // returns null.
            mBitmap = BitmapFactory.decodeResource(getResources(), resId);

            if (resId != 0) {
                BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
                // inJustDecodeBounds reads only the dimensions, giving the size to scale to
                // without decoding a second full bitmap.
                bmpFactoryOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(getResources(), resId, bmpFactoryOptions);
                int bmpWidth = bmpFactoryOptions.outWidth;
                int bmpHeight = bmpFactoryOptions.outHeight;

                DebugLog.debug(DebugLog.getCallerLocation(), "getWidth=[" + bmpWidth + "]");
                DebugLog.debug(DebugLog.getCallerLocation(), "getHeight=[" + bmpHeight + "]");

                // Scaling to the bounds read above yields a bitmap of that size, which is what
                // gets written as PNG.
                newBmp = Bitmap.createScaledBitmap(mBitmap, bmpWidth, bmpHeight, false);
                DebugLog.debug(DebugLog.getCallerLocation(), "mBitmap=[" + newBmp + "]");
                savedImageURI = fileStorage.saveBitmapAsPng(newBmp, "icon.png");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both bitmaps are recycled once the PNG is written or the attempt has failed,
            // including on the cached-file return, where they are still null and skipped.
            if(newBmp != null) {
                try {
                    newBmp.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(mBitmap != null) {
                try {
                    mBitmap.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return savedImageURI;
    }

    /**
     * 文字色変更可能なアラートダイアログ
     *
     * @param title
     * @param message
     * @param listener
     */
    public CommonAlertDialog showSpannableDialog(String title, Spannable message, CommonAlertDialog.ResultListener listener) {
        // Builds a one-button dialog whose message is a Spannable, so colored or styled text keeps
        // its spans; the bundle keys are what CommonAlertDialog.newInstance reads.
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putCharSequence("spannable_message", message);
        args.putString("ok_button_text", "OK");
        args.putBundle("params", null);
        final CommonAlertDialog dialog = CommonAlertDialog.newInstance(args);
        // With no listener given, ensureListener is called on the dialog instead of leaving it
        // without one.
        if (listener != null) {
            dialog.setListener(listener);
        } else {
            dialog.ensureListener();
        }

        try {
            // The dialog is added through a fragment transaction; if the commit throws, the dialog
            // is not tracked but is still returned to the caller.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(dialog, null);
            transaction.commit();
            // Tracking lets onStart dismiss the dialog if the activity stops and restarts while it
            // is open.
            dialogs.add(dialog);
        }catch (Exception e){
            e.printStackTrace();
        }

        return dialog;
    }

    /**
     * 2ボタンアラートダイアログ
     *
     * @param title
     * @param message
     * @param ok_button_string
     * @param cancel_button_string
     * @param listener
     */
    public CommonAlertDialog showTwoButtonDialog(String title, String message, String ok_button_string, String cancel_button_string, CommonAlertDialog.ResultListener listener) {
        // Same flow as showSpannableDialog but with a plain string message and caller-supplied OK
        // and cancel texts.
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("ok_button_text", ok_button_string);
        args.putString("cancel_button_text", cancel_button_string);
        args.putBundle("params", null);
        final CommonAlertDialog dialog = CommonAlertDialog.newInstance(args);
        if (listener != null) {
            dialog.setListener(listener);
        } else {
            dialog.ensureListener();
        }

        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(dialog, null);
            transaction.commit();
            dialogs.add(dialog);
        }catch (Exception e){
            e.printStackTrace();
        }

        return dialog;
    }

    /**
     * 1ボタンアラートダイアログ
     *
     * @param title
     * @param message
     * @param listener
     */
    public CommonAlertDialog showInfoDialog(String title, String message, CommonAlertDialog.ResultListener listener) {
        // One-button variant with a plain message and a fixed "OK" button text.
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("ok_button_text", "OK");
        args.putBundle("params", null);
        final CommonAlertDialog dialog = CommonAlertDialog.newInstance(args);
        if (listener != null) {
            dialog.setListener(listener);
        } else {
            dialog.ensureListener();
        }

        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(dialog, null);
            transaction.commit();
            dialogs.add(dialog);
        }catch (Exception e){
            e.printStackTrace();
        }

        return dialog;
    }

    /**
     * リトライするかアプリを終了するかを選べるリトライダイアログを表示
     */
    public CommonAlertDialog showRetryDialog(String title, String message, CommonAlertDialog.ResultListener listener) {
        // Uses retry and close-app button keys with texts from resources, and unlike the other
        // helpers puts no params bundle.
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("retry_button_text", getResources().getString(R.string.retry));
        args.putString("close_app_button", getResources().getString(R.string.close_app));
        final CommonAlertDialog dialog = CommonAlertDialog.newInstance(args);
        if (listener != null) {
            dialog.setListener(listener);
        } else {
            dialog.ensureListener();
        }

        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(dialog, null);
            transaction.commit();
            dialogs.add(dialog);
        }catch (Exception e){
            e.printStackTrace();
        }

        return dialog;
    }

    /**
     * Dynamic Link シェアパネル表示
     * @param article
     */
    public void showDynamicLinkSharePanel(Article article, String categoryId) {
        // Builds a Firebase short dynamic link for the article, then in the completion callback
        // builds the same chooser as showSharePanel with the short link as the URL; the call
        // returns at once and the chooser opens only after the link request finishes.
        DebugLog.debug(DebugLog.getCallerLocation(), "**** showDynamicLinkSharePanel ****");

        // A null article returns silently, with no Snackbar, unlike showSharePanel.
        if(article == null) return;
        try {
            // Metadata, subject, body and image name are read before the request and captured as
            // finals so the callback can use them.
            final ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            final String shareTitle = info.metaData.getString("NorbeZaShareTitleAfterPrefix");
            final String shareSubject = article.getHead() + shareTitle;
            final String shareText = article.getBody();
            final String shareImage = info.metaData.getString("NorbeZaShareImage");

            final String artID = Integer.toString(article.getNewsIdInt());

            final String domainPrefix = WidgetUtils.getEnvSuffix();
            // With prefix "P", category "c1" and news id 42 the deep link becomes
            // "P/CategoryId=c1/NewsId=42".
            final String deepLinkURL = domainPrefix + "/CategoryId=" + categoryId + "/NewsId=" + artID;
            // The same value is used as the fallback for both iPhone and iPad builders.
            final String ipadFallbackURL = WidgetUtils.getEmptyString();
            // Uses NorbeZaShareURL when AppConstants.ENVIRONMENT_PROD equals "prod" ignoring case;
            // otherwise it uses NorbeZaShareURLDev.
            final String socialImage = "prod".equalsIgnoreCase(AppConstants.ENVIRONMENT_PROD)? info.metaData.getString("NorbeZaShareURL") : info.metaData.getString("NorbeZaShareURLDev");
            // The package name serves as both Android package and iOS bundle id; the social tags
            // use the metadata title, the subject and the environment-selected URL as image.
            FirebaseDynamicLinks.getInstance()
                    .createDynamicLink()
                    .setLink(Uri.parse(deepLinkURL))
                    .setDomainUriPrefix(domainPrefix)
                    .setAndroidParameters(new DynamicLink.AndroidParameters.Builder(getPackageName()).build())
                    .setIosParameters(new DynamicLink.IosParameters.Builder(getPackageName())
                            .setIpadBundleId(getPackageName())                                  // [ ipadBundleId ] String : iOSアプリのバンドルID。
                            .setFallbackUrl(Uri.parse(ipadFallbackURL))                         // [ FallbackUrl ]  URI : アプリがインストールされていないiPhone向けのURL。
                            .setIpadFallbackUrl(Uri.parse(ipadFallbackURL))                     // [ ipadFallbackUrl ] URI : アプリがインストールされていないiPad向けのURL。
                            .build())
                    .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
                            .setTitle(shareTitle)
                            .setDescription(shareSubject)
                            .setImageUrl(Uri.parse(socialImage))
                            .build())
                    .buildShortDynamicLink()
                            .addOnCompleteListener(this, new OnCompleteListener<ShortDynamicLink>() {
                                        @Override
                                        public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                                            // Only a successful task builds the chooser; a failure
                                            // shows an "ERROR" toast and logs the task's
                                            // exception.
                                            if (task.isSuccessful()) {

                                                String shareImage = "";
                                                String pad = "";
                                                String shareSignature = "";
                                                try {
                                                    shareImage = info.metaData.getString("NorbeZaShareImage");
                                                    shareSignature = info.metaData.getString("NorbeZaShareSignature");
                                                    pad = " - ";
                                                    Integer.toString(article.getNewsIdInt());
                                                    WidgetUtils.getEnvSuffix();

                                                    // The short link replaces the static share URL used
                                                    // by the other share methods.
                                                    Uri shortLink = task.getResult().getShortLink();
                                                    task.getResult().getPreviewLink();
                                                    List<ResolveInfo> resInfoList;
                                                    Intent shareIntent = new Intent();
                                                    shareIntent.setAction(Intent.ACTION_SEND);
                                                    // Unlike the other share methods, the template
                                                    // already carries the short link as text, so every
                                                    // clone starts with it before buildShareIntent puts
                                                    // its own text.
                                                    shareIntent.putExtra(Intent.EXTRA_TEXT, "" + (shortLink != null ? shortLink.toString() : ""));
                                                    shareIntent.setType("text/plain");

                                                    PackageManager pm = getPackageManager();
                                                    resInfoList = pm.queryIntentActivities(shareIntent, 0);

                                                    // With no target the callback returns without any
                                                    // toast.
                                                    if (resInfoList.isEmpty()) {
                                                        return;
                                                    }

                                                    List<Intent> targetShareIntents = new ArrayList<Intent>();
                                                    Intent clipIntent = null;
                                                    String clipTitle = "";
                                                    clipIntent = new Intent(getApplicationContext(), ClipToArticleActivity.class);
                                                    clipIntent.putExtra("category_id", categoryId);
                                                    clipIntent.putExtra("clipping_news_id", article.getNewsIdInt());
                                                    clipIntent.putExtra("IS_TOP_NEWS", false);

                                                    // 共有項目に追加
                                                    Clipping clipping = new Clipping();
                                                    if (clipping.checkNewsIdOnClip(article.getNewsIdInt())) {
                                                        // クリップ済み
                                                        clipTitle = getResources().getString(R.string.CLIP_DELETE_TITLE);
                                                    } else {
                                                        // 未クリップ
                                                        clipTitle = getResources().getString(R.string.CLIP_ADD_TITLE);
                                                    }
                                                    targetShareIntents.add(new LabeledIntent(clipIntent, getPackageName(), clipTitle, R.drawable.btn_clip));

                                                    for (ResolveInfo resInfo : resInfoList) {
                                                        Intent targetIntent = (Intent) shareIntent.clone();

                                                        // Each target is built as in showSharePanel, with
                                                        // the short link's string as the URL argument.
                                                        targetIntent = buildShareIntent(targetIntent, resInfo.activityInfo.packageName.toLowerCase(), shareSubject, shareText, shortLink.toString(), shareImage, pad + shareSignature, categoryId);

                                                        targetIntent.setClassName(resInfo.activityInfo.packageName, resInfo.activityInfo.name);
                                                        targetShareIntents.add(targetIntent);
                                                    }

                                                    // Same chooser selection as in showSharePanel: the
                                                    // last-built template from Android 10, otherwise the
                                                    // first app-specific intent removed from index 1.
                                                    Intent chooserIntent = null;
                                                    // Android 10以降は最後に組み立てた共有インテントでチューザーを作成
                                                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                                                        for (ResolveInfo resInfo : resInfoList) {
                                                            shareIntent = (Intent) shareIntent.clone();

                                                            shareIntent = buildShareIntent(shareIntent, resInfo.activityInfo.packageName.toLowerCase(), shareSubject, shareText, shortLink.toString(), shareImage, pad + shareSignature, categoryId);
                                                        }
                                                        chooserIntent = Intent.createChooser(shareIntent, getString(R.string.menu_share_chooser_title));
                                                    } else {
                                                        chooserIntent = Intent.createChooser(targetShareIntents.remove(1), getString(R.string.menu_share_chooser_title));
                                                    }
                                                    chooserIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,targetShareIntents.toArray(new Parcelable[] {}));

                                                    // API24以上でこのエクセプションを回避するためのコード
                                                    if (Build.VERSION.SDK_INT >= 24) {
                                                        try {
                                                            Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                                                            m.invoke(null);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }

                                                    // Launched from the callback with request code 1, so
                                                    // the clip result returns to onActivityResult as for
                                                    // the other panels.
                                                    startActivityForResult(chooserIntent, 1);
                                                }catch (Exception e) {
                                                    DebugLog.error(className, "Show dynamic link share panel error: " + e.getMessage());
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                Toast.makeText(BaseActivity.this, "ERROR", Toast.LENGTH_LONG).show();
                                                Log.d("Dynamic Link", "ERROR " + task.getException());
                                            }
                                        }
                                    }
                            );
        }catch (Exception e) {
            // Only exceptions thrown while setting up the request land here; failures inside the
            // callback are caught there.
            e.printStackTrace();
        }
    }


    /**
     * シェアパネル表示
     * @param news TopNews記事データ
     * @param categoryId カテゴリID
     */
    public void showTopNewsSharePanel(TopNews news, String categoryId) {
        // Top-news counterpart of showSharePanel: it never switches to the dynamic link path and
        // marks the clip entry as top news.
        DebugLog.debug(DebugLog.getCallerLocation(), "**** showSharePanel ****");

        // A null news item shows the same Snackbar as showSharePanel and stops.
        if (news == null) {
            Snackbar.make(this.findViewById(android.R.id.content), "記事データが読み込めません。", Snackbar.LENGTH_LONG).show();
            return;
        }

        // リソース情報取得
        String shareTitle = "";
        String shareImage = "";
        String shareSignature = "";
        String shareURL = "";
        // As in showSharePanel, a failed metadata lookup leaves the values empty and the method
        // goes on.
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            info.metaData.getString("service_id");
            shareTitle = info.metaData.getString("NorbeZaShareTitleAfterPrefix");
            shareImage = info.metaData.getString("NorbeZaShareImage");
            shareSignature = info.metaData.getString("NorbeZaShareSignature");
            if (AppBuildConfig.ANALYTICS_ENABLED) {
                shareURL = info.metaData.getString("NorbeZaShareURL");
                Integer.toString(news.getNewsIdInt());
            } else {
                shareURL = info.metaData.getString("NorbeZaShareURL");
            }
            DebugLog.debug(DebugLog.getCallerLocation(), "NorbeZaShareImage=[" + shareImage + "]");
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String shareSubject = news.getHead() + shareTitle;
        final String shareText = news.getBody();

        // プルダウン
        List<ResolveInfo> resInfoList;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        PackageManager pm = getPackageManager();
        resInfoList = pm.queryIntentActivities(shareIntent, 0);
        if (resInfoList.isEmpty()) {
            Toast.makeText(this, "インストール済みアプリがありません", Toast.LENGTH_SHORT).show();
            return;
        }
        final String pad = " - ";

        List<Intent> targetShareIntents = new ArrayList<Intent>();
        Intent clipIntent = null;
        String clipTitle = "";
        // IS_TOP_NEWS true tells ClipToArticleActivity that the id belongs to a top-news item.
        clipIntent = new Intent(this, ClipToArticleActivity.class);
        clipIntent.putExtra("category_id", categoryId);
        clipIntent.putExtra("clipping_news_id", news.getNewsIdInt());
        clipIntent.putExtra("IS_TOP_NEWS", true);

        // 共有項目に追加
        Clipping clipping = new Clipping(true);
        // The clip label is chosen only by the top-news clip check, built with Clipping(true) as
        // in onActivityResult.
        if(clipping.checkNewsIdOnClipTopNews(news.getNewsIdInt())) {
            // クリップ済み
            clipTitle = getResources().getString(R.string.CLIP_DELETE_TITLE);
        } else {
            // 未クリップ
            clipTitle = getResources().getString(R.string.CLIP_ADD_TITLE);
        }
        targetShareIntents.add(new LabeledIntent(clipIntent, getPackageName(), clipTitle, R.drawable.btn_clip));

        // Same per-target cloning and class pinning as in showSharePanel, with the clip entry kept
        // at index 0.
        for (ResolveInfo resInfo : resInfoList) {
            Intent targetIntent = (Intent) shareIntent.clone();

            targetIntent = buildShareIntent(targetIntent, resInfo.activityInfo.packageName.toLowerCase(), shareSubject, shareText, shareURL, shareImage, pad + shareSignature, categoryId);

            targetIntent.setClassName(resInfo.activityInfo.packageName, resInfo.activityInfo.name);
            targetShareIntents.add(targetIntent);
        }
        // Same chooser selection as the other panels; index 1 exists because the resolved list is
        // non-empty.
        Intent chooserIntent = null;
        // Android 10以降は最後に組み立てた共有インテントでチューザーを作成
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            for (ResolveInfo resInfo : resInfoList) {
                shareIntent = (Intent) shareIntent.clone();

                shareIntent = buildShareIntent(shareIntent, resInfo.activityInfo.packageName.toLowerCase(), shareSubject, shareText, shareURL, shareImage, pad + shareSignature, categoryId);
            }
            chooserIntent = Intent.createChooser(shareIntent, getString(R.string.menu_share_chooser_title));
        } else {
            chooserIntent = Intent.createChooser(targetShareIntents.remove(1), getString(R.string.menu_share_chooser_title));
        }
        chooserIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,targetShareIntents.toArray(new Parcelable[] {}));

        // API24以上でこのエクセプションを回避するためのコード
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Only the launch is wrapped here, so an exception while building the intents reaches the
        // caller instead of being logged.
        try {
            startActivityForResult(chooserIntent, 1);
        }catch (Exception e){
            DebugLog.error(className, "Show share panel top news error: " + e.getMessage());
            e.printStackTrace();
        }
    }

}
