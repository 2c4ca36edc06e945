/*
 * Builds and runs the app's menu screen. onCreate assembles one flat list of row objects (section
 * headers, category rows, optional external links, settings rows and information rows) and hands
 * that same list to MenuAdapter. The adapter picks a layout by each row's class and, for settings
 * rows, by their numeric type code. Taps go to onItemClick, which either finishes with a result
 * Intent carrying "key.intData" for the caller, or opens a settings screen, an in-app web page,
 * the browser or the system notification settings. Screens started for a result come back through
 * onActivityResult, which runs a SettingSender before closing when the edit flag is set. onCreate
 * also rewrites the WebView cookie store, and openBrowserUrl reads those cookies back for https
 * links.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Browser;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.AppBarLayout;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.BaseApp;
import jp.norbeza.smartphone.fukuishimbun.base.BaseActivity;
import jp.norbeza.smartphone.fukuishimbun.loader.SettingSender;
import jp.norbeza.smartphone.fukuishimbun.model.Category;
import jp.norbeza.smartphone.fukuishimbun.model.User;
import jp.norbeza.smartphone.fukuishimbun.realm.CategoryDao;
import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.ui.information.InformationWebActivity;
import jp.norbeza.smartphone.fukuishimbun.ui.setting.Area.SettingAreaActivity;
import jp.norbeza.smartphone.fukuishimbun.ui.setting.Blood.SettingBloodActivity;
import jp.norbeza.smartphone.fukuishimbun.ui.setting.Category.SettingCategorySelectActivity;
import jp.norbeza.smartphone.fukuishimbun.ui.setting.Passport.FukuiPassportActivity;
import jp.norbeza.smartphone.fukuishimbun.utils.AnalyticsTracker;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.norbeza.smartphone.fukuishimbun.utils.FileStorage;
import jp.co.kochinews.smartphone.R;

/**
 * メニュー画面のActivity
 *
 */
public class FukuiMenuActivity extends BaseActivity implements ListView.OnItemClickListener {

    //リターンコード
    private static final int INITIAL_STATE = 0; //初期状態:0
    /**
     * Put under "key.intData" by finishWithResult and compared with the same key in child results
     * in onActivityResult. Other exits send different values under that key: a category tap sends
     * ENABLED_STATE + 6, i.e. 7, and logout sends 9.
     */
    private static final int ENABLED_STATE = 1; //有効状態:1

    //データ用アイテム
    private List<Object> mListItems;
    private List<Category> mListTable;
    /**
     * Built in onCreate over the same mListItems instance. onResume calls notifyDataSetChanged on
     * it, so the notification switch row is redrawn from the device setting whenever the screen
     * comes back to the front.
     */
    private MenuAdapter mAdapter;

    /**
     * Its background colour is chosen in onCreate from FileStorage.getDefaultValue().
     */
    private AppBarLayout mAppBarLayout;

    //スクリーントラッキング実行フラグ
    private boolean mTracked = false;

    /**
     * Assigned in onCreate, where the auth cookies are written. openBrowserUrl reads it, so a link
     * can only be opened after onCreate has run.
     */
    private CookieManager cookieManager;
    /**
     * The same string is the URL key for setCookie in onCreate and for getCookie in
     * openBrowserUrl, so the cookies written there are exactly the ones read back.
     */
    private String cookieDomain = "auth.localnews.example";


    /**
     * メニュー項目: セクションヘッダー
     */
    public class HeaderItem {
        /**
         * Rows of this class are the only ones the adapter treats as separators. They get view
         * type 0, are disabled for clicks and are drawn with the menu_header layout.
         */
        public String mTitle;
        public String mSubTitle;

        public HeaderItem(String title, String subTitle) {
            mTitle = title;
            mSubTitle = subTitle;
        }
    }

    /**
     * メニュー項目: カテゴリ
     */
    public class CategoryItem {
        public String mTitle;
        /**
         * Returned to the caller under "key.categoryId" when the row is tapped.
         */
        public String mCategoryId;

        public CategoryItem(String title, String cId) {
            mTitle = title;
            mCategoryId = cId;
        }
    }

    /**
     * メニュー項目: 設定・インフォメーション
     */
    public class SettingItem {
        public String mTitle;
        /**
         * The numeric code decides both the cell layout in getView and the action in onItemClick.
         * The codes actually used are the ones added in onCreate, for example 96 for the
         * notification switch and 19 for the version row.
         */
        public int mType;
        /**
         * Set only by the three-argument constructor. It stays null for rows built with the
         * two-argument one, such as the settings rows and the version row.
         */
        public String mUrl;

        /**
         * コンストラクタ
         *
         * @param title タイトル
         * @param type  Type
         */
        public SettingItem(String title, int type) {
            mTitle = title;
            mType = type;
        }

        /**
         * コンストラクタ(Urlあり)
         *
         * @param title タイトル
         * @param type  Type
         * @param url   遷移先のURL
         */
        public SettingItem(String title, int type, String url) {
            this.mTitle = title;
            this.mType = type;
            this.mUrl = url;
        }
    }

    /**
     * メニュー項目: バナー
     */
    public class BannerItem {
        /**
         * Drawable resource id that cellForRowBanner loads into the banner image. The matching
         * mUrl is opened with openBrowserUrl on tap.
         */
        public int mRes;
        public String mUrl;

        public BannerItem(int res, String url) {
            mRes = res;
            mUrl = url;
        }
    }

    /**
     * メニュー項目: 外部リンク
     */
    public class LinkItem {
        /**
         * Added only when FileStorage.getDefaultValue() is 3. Its URL is opened in an external
         * viewer through openBrowserUrl rather than in InformationWebActivity.
         */
        public String mTitle;
        public String mUrl;

        public LinkItem(String title, String url) {
            mTitle = title;
            mUrl = url;
        }
    }

    /**
     * Carries no data. Its class alone selects the passport header layout in getView and the
     * passport screen in onItemClick.
     */
    public class PassportItem {
    }

    /**
     * メニュー一覧のアダプター
     */
    public static class MenuAdapter extends ArrayAdapter<Object> {
        //コンテキスト
        private Context mContext;
        // レイアウトインフレーター
        private LayoutInflater mLayoutInflater;
        // データ用アイテム
        private List<Object> mItems;

        /**
         * Holds the switch of the most recently inflated notification row. The change listener set
         * in cellForRowSetting2AtIndexPath calls setChecked on this field rather than on its
         * buttonView argument.
         */
        private Switch mGCMSwitch;

        /**
         * コンストラクタ
         *
         * @param context コンテキスト
         * @param items   データのリスト
         */
        public MenuAdapter(Context context, List<Object> items) {
            // The base class is given no items of its own. getItem, getCount and getView are
            // overridden to work from mItems instead.
            super(context, R.layout.setting_cell);
            mContext = context;
            // LAYOUT_INFLATER_SERVICE is reached here through the Context constants that the
            // enclosing activity inherits.
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
            // Keeps the caller's list reference rather than a copy, so the activity and the
            // adapter index the same rows. A position in onItemClick therefore names the row that
            // was drawn there.
            mItems = items;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Object getItem(int position) {
            Object obj = mItems.get(position);
            return obj;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public long getItemId(int position) {
            // The id is the position itself, so the id passed to onItemClick always equals
            // position.
            return position;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getCount() {
            return mItems.size();
        }

        /**
         * 指定した位置のデータがセパレータかどうか
         *
         * @param position
         * @return セパレータの時はtrue, それ以外はfalse
         */
        private boolean isSeparator(int position) {
            Object obj = mItems.get(position);
            // Only HeaderItem counts as a separator. Category, link, banner, passport and settings
            // rows are all treated as ordinary rows.
            if (obj instanceof HeaderItem) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * 指定した位置のView Typeを返す
         */
        @Override
        public int getItemViewType(int position) {
            // All non-header rows share view type 1. ListView can therefore pass in a convertView
            // inflated from a different layout, for example a version row for a category row. Each
            // cell method checks the class of the tag's holder and re-inflates when it does not
            // match.
            if (isSeparator(position)) {
                return 0;
            } else {
                return 1;
            }
        }

        /**
         * Viewのタイプのカウント(Separatorと、それ以外に分離するので２)
         */
        @Override
        public int getViewTypeCount() {
            // Must cover both values returned by getItemViewType (0 and 1). ListView keeps a
            // separate recycle pool per type.
            return 2;
        }

        /**
         * 指定した位置がEnableかどうか
         */
        @Override
        public boolean isEnabled(int position) {
            // Disabling headers keeps taps on them from reaching onItemClick. That matters because
            // onItemClick's final branch casts anything it does not recognise to SettingItem.
            if (isSeparator(position)) {
                return false;
            } else {
                return super.isEnabled(position);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            DebugLog.debug(DebugLog.getCallerLocation(), "**** getView ****");

            //ヘッダー表示
            if (isSeparator(position)) {
                return viewForHeaderInSection(convertView, position);
            }
            //パスポート表示
            if (getItem(position) instanceof PassportItem) {
                // Checks run in a fixed order: header, passport, category, banner, link, and only
                // then SettingItem by type code. A row of any other class reaches the SettingItem
                // cast below and throws ClassCastException.
                return viewForHeaderInSectionPassport(convertView, position);
            }
            //カテゴリーボタン表示
            else if (getItem(position) instanceof CategoryItem) {
                return cellForRowSetting1AtIndexPath(convertView, position);
            }
            //パスポートバナー表示
            else if (getItem(position) instanceof BannerItem) {
                return cellForRowBanner(convertView, position);
            }
            //リンク表示
            else if (getItem(position) instanceof LinkItem) {
                return cellForRowLink(convertView, position);
            }
            else {
                //ログアウトまたは有効無効でない
                int response = ((SettingItem) getItem(position)).mType;
                // Logout (99), area (93), category selection (94) and types 21 and 22 all use the
                // plain label-and-arrow cell.
                if (response == 99 || response == 21 || response == 93 || response == 94 || response == 22) {
                    return cellForRowSetting1AtIndexPath(convertView, position);
                }
                //通知設定
                else if (response == 96) {
                    // Type 96 is the only code that gets the switch layout.
                    // cellForRowSetting2AtIndexPath relies on this, because it creates its switch
                    // only for 96.
                    return cellForRowSetting2AtIndexPath(convertView, position);
                }
                else if (response == 15) {
                    return cellForRowSetting1AtIndexPath(convertView, position);
                }
                //利用規約等アプリ内WEB遷移
                else if (response == 11 || response == 12 || response == 13 || response == 14 || response == 16 || response == 17 || response == 18) {
                    // Information rows open an in-app web page on tap, but visually they use the
                    // same arrow cell as the settings rows.
                    return cellForRowSetting1AtIndexPath(convertView, position);
                }
                //バージョン情報
                else if (response == 19) {
                    // Type 19 is drawn as a two-label version row. Its title string is not shown;
                    // a fixed label is used instead.
                    return cellForRowLoco2AtIndexPath(convertView);
                }
            }
            // Fallback for settings types that no branch lists, such as 92 (blood type). These
            // also get the arrow cell.
            return cellForRowSetting1AtIndexPath(convertView, position);
        }

        /**
         * セパレータとなるViewを返す
         *
         * @param convertView
         * @param position
         * @return
         */
        public View viewForHeaderInSection(View convertView, int position) {
            DebugLog.debug(DebugLog.getCallerLocation(), "**** viewForHeaderInSection ****");
            if (convertView == null) {
                // 列がない場合は、LayoutInflaterを使って作成する
                convertView = mLayoutInflater.inflate(R.layout.menu_header, null);
            }

            HeaderHolder holder;
            // A reused view qualifies only if its tag is a HeaderHolder. A view recycled from
            // another layout, or one just inflated above without a tag, falls to the else branch
            // and gets a fresh menu_header layout.
            if (convertView != null && convertView.getTag() instanceof HeaderHolder) {
                holder = (HeaderHolder) convertView.getTag();
            } else {
                // 一行分のレイアウトを作成
                convertView = mLayoutInflater.inflate(R.layout.menu_header, null);
                holder = new HeaderHolder();
                holder.titleTextView = (TextView) convertView.findViewById(R.id.titleTxt);
                holder.subtitleTextView = (TextView) convertView.findViewById(R.id.subtitleTxt);
                holder.headerLinearLayout = (LinearLayout) convertView.findViewById(R.id.linearLayoutMenuHeader);

                // 先程作成したクラスをTagの内容に設定
                convertView.setTag(holder);
            }

            // データを引っ張ってきて、Tagの中を設定
            HeaderItem item = (HeaderItem) mItems.get(position);

            // The cast above is valid because getView calls this method only for positions where
            // isSeparator is true.
            holder.titleTextView.setText(item.mTitle);
            holder.subtitleTextView.setText(item.mSubTitle);
            return convertView;
        }

        /**
         * パスポートのセパレータとなるViewを返す
         *
         * @param convertView
         * @param position
         * @return
         */
        public View viewForHeaderInSectionPassport(View convertView, int position) {
            DebugLog.debug(DebugLog.getCallerLocation(), "**** viewForHeaderInSectionPassport ****");
            // Always inflates a new view and ignores convertView. The passport header has no
            // holder and no data to bind.
            convertView = mLayoutInflater.inflate(R.layout.menu_header_passport, null);
            return convertView;
        }

        /**
         * カテゴリーボタンセルの表示
         *
         * @param convertView
         * @param position
         * @return
         */
        private View cellForRowSetting1AtIndexPath(View convertView, int position) {
            DebugLog.debug(DebugLog.getCallerLocation(), "**** cellForRowSetting1AtIndexPath ****");
            CellHolder holder;
            // A CellHolder tag marks a view inflated from setting_cell_allow. Any other recycled
            // view is discarded and replaced.
            if (convertView != null && convertView.getTag() instanceof CellHolder) {
                holder = (CellHolder) convertView.getTag();
            } else {

                convertView = mLayoutInflater.inflate(R.layout.setting_cell_allow, null);

                // ひとつの行のレイアウトを内包するクラスを作成
                holder = new CellHolder();
                holder.t = (TextView) convertView.findViewById(R.id.labelTxt);
                // Both this cell and the link cell load the right-arrow bitmap once, at inflation;
                // reuse keeps the image already set.
                holder.i = initImage(convertView);

                // 作成したクラスをタグにいれる
                convertView.setTag(holder);
            }

            Object obj = mItems.get(position);
            // Only CategoryItem and SettingItem reach this method from getView. Any other class
            // would fail the SettingItem cast.
            if (obj instanceof CategoryItem) {
                CategoryItem item = (CategoryItem) obj;
                holder.t.setText(item.mTitle);
            } else {
                SettingItem item = (SettingItem) obj;
                holder.t.setText(item.mTitle);
            }

            return convertView;
        }

        /**
         * バナーの表示
         *
         * @param convertView
         * @param position
         * @return
         */
        private View cellForRowBanner(View convertView, int position) {
            DebugLog.debug(DebugLog.getCallerLocation(), "**** cellForRowBanner ****");
            BannerHolder holder;
            if (convertView != null && convertView.getTag() instanceof BannerHolder) {
                holder = (BannerHolder) convertView.getTag();
            } else {

                convertView = mLayoutInflater.inflate(R.layout.menu_banner_cell, null);

                // ひとつの行のレイアウトを内包するクラスを作成
                holder = new BannerHolder();
                holder.rightImage = (ImageView) convertView.findViewById(R.id.bannerImage);
                holder.i = initImage(convertView);

                // 作成したクラスをタグにいれる
                convertView.setTag(holder);
            }

            Object obj = mItems.get(position);
                // Precondition: getView calls this only for BannerItem rows, so the cast holds.
                BannerItem item = (BannerItem) obj;

            Drawable drawable = null;
            DebugLog.debug(DebugLog.getCallerLocation(), "Build.VERSION.SDK_INT=[" + Build.VERSION.SDK_INT + "]");
            // On API levels above 19 the drawable comes from ContextCompat; on older devices it
            // comes straight from Resources.getDrawable with the same resource id.
            if (Build.VERSION.SDK_INT > 19) {
                drawable = ContextCompat.getDrawable(mContext, item.mRes);
            } else {

				/* 20未満の端末で対応できるように修正 */
                drawable = mContext.getResources().getDrawable(item.mRes);
            }

            holder.rightImage.setImageDrawable(drawable);

            return convertView;
        }

        /**
         * リンクセルの表示
         *
         * @param convertView
         * @param position
         * @return
         */
        private View cellForRowLink(View convertView, int position) {
            DebugLog.debug(DebugLog.getCallerLocation(), "**** cellForRowLink ****");
            CellHolder holder;
            if (convertView != null && convertView.getTag() instanceof CellHolder) {
                holder = (CellHolder) convertView.getTag();
            } else {

                convertView = mLayoutInflater.inflate(R.layout.setting_cell_allow, null);

                // ひとつの行のレイアウトを内包するクラスを作成
                holder = new CellHolder();
                holder.t = (TextView) convertView.findViewById(R.id.labelTxt);
                holder.i = initImage(convertView);

                // 作成したクラスをタグにいれる
                convertView.setTag(holder);
            }

            Object obj = mItems.get(position);
                // Precondition: getView calls this only for LinkItem rows. The link cell reuses
                // the same CellHolder layout as the category cell.
                LinkItem item = (LinkItem) obj;
            holder.t.setText(item.mTitle);

            return convertView;
        }

        /**
         * Draws the notification row. The label comes from the row, and the switch reflects
         * whether the device allows this app's notifications. Its change listener records the
         * state on the user and pushes settings.
         */
        private View cellForRowSetting2AtIndexPath(View convertView, int position) {
            DebugLog.debug(DebugLog.getCallerLocation(), "**** cellForRowSetting2AtIndexPath ****");

            Object obj = mItems.get(position);
            SettingItem item = (SettingItem) obj;
            int response = item.mType;

            SwitchHolder switchHolder;
            // The listener is attached only when a view is first inflated for type 96. A recycled
            // SwitchHolder view keeps the listener and switch reference it got then.
            if (convertView != null && convertView.getTag() instanceof SwitchHolder) {
                switchHolder = (SwitchHolder) convertView.getTag();
            } else {
                // 一行分のレイアウトを作成
                convertView = mLayoutInflater.inflate(R.layout.setting_cell_switch, null);

                // ひとつの行のレイアウトを内包するクラスを作成
                switchHolder = new SwitchHolder();
                switchHolder.t = (TextView) convertView.findViewById(R.id.labelTxt);
                //残り処理(他のカテゴリーだとスイッチを表示しない)
                if (response == 96) {//プッシュアラーム(スイッチ)
                    // CheckBoxWidgetの状態が変化した時の処理
                    mGCMSwitch =(Switch) convertView.findViewById(R.id.toggleSwitch);
                    mGCMSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        // チェックが変化した時に呼び出される
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // チェック状態を取得する
                            DebugLog.debug(DebugLog.getCallerLocation(), "onCheckedChanged : 通知設定");
                            // CompoundButton.setChecked notifies only on an actual state change,
                            // so calling it with the value it already has does not re-enter this
                            // listener.
                            if (isChecked) {
                                // ON時の処理
                                mGCMSwitch.setChecked(true);//通知設定のdefaultbooleanをtrueに変更
                                final User user = UserDao.getInstance().getRealmUser();
                                final Realm realm = Realm.getDefaultInstance();
                                // executeTransaction runs synchronously, so gcmNotify is written
                                // to the user object (1 for on, 0 for off) before the Realm is
                                // closed on the next line.
                                realm.executeTransaction(v_realm -> user.setGcmNotify(1));
                                realm.close();
                            } else {
                                // OFF時の処理
                                mGCMSwitch.setChecked(false);//通知設定のdefaultbooleanをfalseに変更
                                final User user = UserDao.getInstance().getRealmUser();
                                final Realm realm = Realm.getDefaultInstance();
                                // Same write as the on branch, with 0 instead of 1, made before
                                // the settings are sent below.
                                realm.executeTransaction(v_realm -> user.setGcmNotify(0));
                                realm.close();
                            }
                            // 設定を送信する
                            SettingSender settingSender = new SettingSender();
                            // When sending finishes, User.changeMenuEditSettings is called on the
                            // user instance for this context.
                            settingSender.setListener(new SettingSender.SettingSenderCallback() {

                                @Override
                                public void onComplete() {
                                    // 有効／無効のデータを即座にセット
                                    User.getInstance(mContext).changeMenuEditSettings();
                                }
                            });
                            // Sending happens after either branch, so every state change of the
                            // switch both stores the value and sends the settings.
                            settingSender.sendSettings();

                        }
                    });

                    Typeface font = Typeface.DEFAULT_BOLD;//フォント指定
                    int style = android.graphics.Typeface.ITALIC;//Style指定
                    // Bold default typeface with italic style for the switch text.
                    mGCMSwitch.setSwitchTypeface(font, style);

                    // switchHolder.i is assigned only in this type-96 branch. The setClickable
                    // calls below therefore rely on getView sending only type 96 rows here.
                    switchHolder.i = mGCMSwitch;
                }

                // 作成したクラスをタグにいれる
                convertView.setTag(switchHolder);
            }

            switchHolder.t.setText(item.mTitle);
            if (response == 96) {
                UserDao.getInstance().getRealmUser().getGcmNotify();
            }
            //スイッチが変更可能にならいようにセット
            switchHolder.i.setClickable(false);
            switchHolder.i.setFocusable(false);
            switchHolder.i.setFocusableInTouchMode(false);

            //端末の設定から通知を受け取るか判断
            boolean isEnabled = NotificationManagerCompat.from(mContext).areNotificationsEnabled();
            if (isEnabled) {
                switchHolder.i.setChecked(true);
            } else {
                switchHolder.i.setChecked(false);
            }

            return convertView;
        }

        /**
         * バージョン情報セルの表示
         */
        private View cellForRowLoco2AtIndexPath(View convertView) {
            DebugLog.debug(DebugLog.getCallerLocation(), "**** cellForRowLoco2AtIndexPath ****");
            VersionHolder versionHolder;
            if (convertView != null && convertView.getTag() instanceof VersionHolder) {
                versionHolder = (VersionHolder) convertView.getTag();
            } else {
                // 一行分のレイアウトを作成
                convertView = mLayoutInflater.inflate(R.layout.information_cell, null);

                // ひとつの行のレイアウトを内包するクラスを作成
                versionHolder = new VersionHolder();
                versionHolder.t1 = (TextView) convertView.findViewById(R.id.labelTxt1);
                versionHolder.t2 = (TextView) convertView.findViewById(R.id.labelTxt2_2);

                // 作成したクラスをタグにいれる
                convertView.setTag(versionHolder);
            }

            // The label is a fixed string. The version text on the right comes from
            // BaseApp.getVersionLabel.
            versionHolder.t1.setText("アプリバージョン");
            String text = BaseApp.getInstance().getVersionLabel(getContext());
            versionHolder.t2.setText(text);

            return convertView;
        }

        /**
         * 右矢印の画像を設定したImageViewを返す
         */
        private ImageView initImage(View v) {
            // Decodes the allow_right drawable and centres it in the row's allowImage view. Any
            // exception, including one from a missing view, is only printed, and the view is
            // returned as found.
            ImageView image = (ImageView) v.findViewById(R.id.allowImage);
            try {
                Bitmap _Bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.allow_right);
                image.setScaleType(ImageView.ScaleType.CENTER);
                image.setImageBitmap(_Bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return image;
        }

        /**
         * カテゴリーボタンの表示に必要なデータ
         */
        private class CellHolder {
            /**
             * Holder classes are stored as view tags. The holder's class is what each cell method
             * checks to tell which layout a recycled view came from.
             */
            TextView t; // テキスト
            ImageView i; // イメージ
        }

        /**
         * 通知設定のトラックの表示に必要なデータ
         */
        private class SwitchHolder {
            /**
             * The switch is set only for type 96 rows, as noted in cellForRowSetting2AtIndexPath.
             */
            TextView t; // テキスト
            Switch i; // スイッチ
        }

        /**
         * バージョン情報のの表示に必要なデータ
         */
        private class VersionHolder {
            TextView t1; // 左側テキスト
            TextView t2; // 右側テキスト
        }

        /**
         * バナーの表示に必要なデータ
         */
        private class BannerHolder {
            /**
             * The arrow image is set at inflation by initImage. Only rightImage is rebound on each
             * call.
             */
            ImageView rightImage; // バナー画像
            ImageView i; // 矢印画像
        }

        /**
         * カテゴリーメニューのセパレータの表示に必要なデータ
         */
        private class HeaderHolder {
            /**
             * headerLinearLayout is looked up at inflation but not bound in
             * viewForHeaderInSection.
             */
            TextView titleTextView;
            TextView subtitleTextView;
            LinearLayout headerLinearLayout;
        }

    } // MenuAdapterクラスここまで


    /**
     * The normal close path, used by the home button, the back key and the completion of a
     * settings send after a child screen. It always returns RESULT_OK with key.intData set to
     * ENABLED_STATE (1).
     */
    private void finishWithResult() {

        Intent intent = new Intent();
        Bundle extras = new Bundle();
        extras.putInt("key.intData", ENABLED_STATE);
        intent.putExtras(extras);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Left empty here; the layout and the list are set up in onCreate.
     */
    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
        loadData();
    }

    /** Nothing to load before the layout exists: onCreate builds the menu list. */
    private void loadData() {
    }

    /**
     * No loading indicator is driven by this screen.
     */
    @Override
    protected void setLoading(boolean isLoading) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.debug(DebugLog.getCallerLocation(), "**** onActivityResult ****");
        DebugLog.debug(DebugLog.getCallerLocation(), "requestCode=[" + requestCode + "] resultCode=[" + resultCode + "]");
        // 設定画面で変更があった場合は設定を送信してからメニューを閉じる
        if (resultCode == RESULT_OK && data.getExtras().getInt("key.intData", 0) == ENABLED_STATE
                && User.getInstance(this).IsMenuEditSettings()) {
            SettingSender settingSender = new SettingSender();
            settingSender.setListener(new SettingSender.SettingSenderCallback() {

                @Override
                public void onComplete() {
                    finishWithResult();
                }
            });
            // Example: the area screen returns RESULT_OK with 1 after an edit. Settings are sent,
            // onComplete calls finishWithResult, and the caller of this menu receives 1.
            settingSender.sendSettings();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** onCreate ****");
        super.onCreate(savedInstanceState);

        // The list, toolbar and app bar views used below all come from the activity_information
        // layout.
        setContentView(R.layout.activity_information);

        // AppBarLayoutを設定
        mAppBarLayout = (AppBarLayout) findViewById(R.id.appbar);

        //設定値に応じてAppBarの背景色を変更
        switch (FileStorage.getDefaultValue()) {
            case 1:
                mAppBarLayout.setBackgroundColor(getResources().getColor(R.color.color_passport));
                break;
            case 2:
                mAppBarLayout.setBackgroundColor(getResources().getColor(R.color.color_fast));
                break;
            case 3:
                mAppBarLayout.setBackgroundColor(getResources().getColor(R.color.color_dkan));
                break;
            default: // 該当無しの場合
                mAppBarLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                break;
        }

        // スクリーントラッキングを実行させるためのフラグ
        mTracked = false;

        //メニュー編集フラグをリセット
        User.getInstance(this).setMenuEditSettings(false);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            // Shows the up arrow, whose tap arrives in onOptionsItemSelected as android.R.id.home.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }


        // The insertion order below is the on-screen order. The same indices are used by
        // onItemClick through mListItems.
        mListItems = new ArrayList<Object>();
        mListItems.add(new HeaderItem("カテゴリ一覧",
                "選択すると表示しているカテゴリの記事に移動します。"));

        // リストアイテムを生成
        CategoryDao dao = new CategoryDao();
        // If the DAO returns null or an empty list, the category header is shown with no rows
        // under it.
        if (dao.getShowedCategory() != null && !dao.getShowedCategory().isEmpty()) {
            for (Category category : dao.getShowedCategory()) {
                try {
                    DebugLog.debug(DebugLog.getCallerLocation(), "key=[" + category.getId() + "]");
                    // A failure on one category is printed and skipped, so the remaining
                    // categories are still added.
                    mListItems.add(new CategoryItem(category.getName(), category.getId()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // サービス一覧（設定値が3の時のみ表示）
        if (FileStorage.getDefaultValue() == 3) {

            // セパレータ
            mListItems.add(new HeaderItem("サービス一覧", "みらい日報社が提供する他のサービスをご覧いただけます。"));
            // These link rows and their header appear only when FileStorage.getDefaultValue() is
            // 3, the same value that selects the color_dkan app bar colour.
            mListItems.add(new LinkItem("みらい日報Ｄ刊", "http://www.localnews.example/dkan"));

            mListItems.add(new LinkItem("ファスト", "http://www.localnews.example/feature/fast"));

            mListItems.add(new LinkItem("おくやみ", "http://fast.localnews.example/condolence/list.php"));

            mListItems.add(new LinkItem("ｆｕ", "https://www.localnews.example/feature/fu/"));

            mListItems.add(new LinkItem("Ｗｅｂ写真館", "https://photos.localnews.example/provider"));

            mListItems.add(new LinkItem("チラシの森", "http://chirashi.localnews.example/"));

        }

        // セパレータ
        mListItems.add(new HeaderItem("設定", "表示するカテゴリの変更や、通知をon,offに変更できます。"));

        // Type codes decide the cell and the action: 92 blood type, 93 display area and 94 display
        // categories open settings screens for a result. 96 is the notification switch, and 99
        // logs out by finishing with key.intData 9.
        mListItems.add(new SettingItem(getResources().getString(R.string.setting_blood), 92)); //血液型の設定
        mListItems.add(new SettingItem(getResources().getString(R.string.setting_area), 93)); //表示地域
        mListItems.add(new SettingItem(getResources().getString(R.string.setting_category), 94));//表示カテゴリ
        mListItems.add(new SettingItem(getResources().getString(R.string.setting_push), 96));//push
        mListItems.add(new SettingItem(getResources().getString(R.string.setting_logout), 99));//ログアウト

        // セパレータ
        mListItems.add(new HeaderItem("インフォメーション", ""));

        // リストアイテムを生成
        mListItems.add(new SettingItem(getResources().getString(R.string.information_copy_right), 14, getMetaDataString("NorbeZaCopyRightsURL")));//copyright
        mListItems.add(new SettingItem(getResources().getString(R.string.information_privacy_policy), 15, getMetaDataString("NorbeZaSitePrivacyPolicyURL")));//ブライバシーポリシー
        mListItems.add(new SettingItem(getResources().getString(R.string.information_terms_of_use), 16, getMetaDataString("NorbeZaSiteTermsURL")));//利用規約
        mListItems.add(new SettingItem(getResources().getString(R.string.information_help_faq), 18, getMetaDataString("NorbeZaSiteFAQURL")));//ヘルプ
        // Built without a URL; onItemClick has no branch for type 19, so tapping this row does
        // nothing.
        mListItems.add(new SettingItem(getResources().getString(R.string.information_app_version), 19));//アプリのバージョン

        mAdapter = new MenuAdapter(this, mListItems);

        ListView list = (ListView) findViewById(R.id.InformationListView);
        // Setting the adapter here means getView reads the list as already fully built.
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);

        // CookieManager インタンスを取得
        cookieManager = cookieManager.getInstance();

        // 全ての Cookie を削除
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            // On API 21 and later the stored cookies are cleared with no completion callback;
            // older versions use the synchronous removeAllCookie.
            cookieManager.removeAllCookies(null);
        } else {
            cookieManager.removeAllCookie();
        }


        // 認証用のCookieを設定
        cookieManager.setCookie(cookieDomain, "domain=" + cookieDomain);
        // Each setCookie call adds one name=value pair for cookieDomain. The user id and token
        // come from UserDao at the time onCreate runs.
        cookieManager.setCookie(cookieDomain, "uid=" + UserDao.getInstance().getUserId());
        cookieManager.setCookie(cookieDomain, "tkn=" + UserDao.getInstance().getToken());
        cookieManager.setCookie(cookieDomain, "pst=1;");
        // All five calls use cookieDomain as the URL key, the same key openBrowserUrl later passes
        // to getCookie.
        cookieManager.setCookie(cookieDomain, "secure");
    }

    @Override
    protected void onDestroy() {
        // Only logs; nothing is released here.
        DebugLog.debug(DebugLog.getCallerLocation(), "**** onDestroy ****");
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** onItemClick posistion=[" + position + "]****");
        // Position indexes mListItems directly. This is valid because the adapter shows the same
        // list and header rows are disabled.
        Object anyObject = mListItems.get(position);
        DebugLog.debug(DebugLog.getCallerLocation(), "**** anyObject=[" + anyObject + "]****");
        if (anyObject instanceof CategoryItem) {

            CategoryItem mCell = (CategoryItem) anyObject;
            Intent intent = new Intent();
            Bundle extras = new Bundle();
            // Sends ENABLED_STATE + 6, i.e. 7, together with the category id. The caller decides
            // what to do with them.
            extras.putInt("key.intData", ENABLED_STATE + 6);
            extras.putString("key.categoryId", mCell.mCategoryId);

            DebugLog.debug(DebugLog.getCallerLocation(), "**** mCell.cellTextTitle=[" + mCell.mTitle + "]****");
            DebugLog.debug(DebugLog.getCallerLocation(), "**** mCell.cellCategoryId=[" + mCell.mCategoryId + "]****");
            intent.putExtras(extras);
            setResult(RESULT_OK, intent);
            finish();

        } else if (anyObject instanceof BannerItem) {
            String linkUrl = ((BannerItem) anyObject).mUrl;
            // Banner and link rows both go through openBrowserUrl, which ignores empty URLs.
            openBrowserUrl(linkUrl);
            return;
        } else if (anyObject instanceof LinkItem) {
            String linkUrl = ((LinkItem) anyObject).mUrl;
            openBrowserUrl(linkUrl);

        } else if (anyObject instanceof PassportItem) {
            //パスポート画面へ遷移
            Intent as_intent = new Intent(FukuiMenuActivity.this, FukuiPassportActivity.class);
            // REORDER_TO_FRONT brings an existing instance of the target activity to the front
            // instead of creating a new one; the same flag is used for every screen this menu
            // opens.
            as_intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivityForResult(as_intent, 0);
            return;
        } else {
            // Every row that is not a category, banner, link or passport item is assumed to be a
            // SettingItem here.
            SettingItem mCell = (SettingItem) anyObject;
            if (mCell == null) {
                return;
            }

            // Only the codes checked below act. For example type 19, the version row, matches no
            // branch.
            int cellType = mCell.mType;

            if (cellType == 92) {
                //血液型変更画面へ遷移
                Intent bl_intent = new Intent(FukuiMenuActivity.this, SettingBloodActivity.class);
                bl_intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // Started for a result, so returning from it goes through onActivityResult and may
                // send settings and close the menu.
                startActivityForResult(bl_intent, 0);

            } else if (cellType == 11 || cellType == 12 || cellType == 13 || cellType == 14 || cellType == 15 || cellType == 16 || cellType == 17 || cellType == 18 || cellType == 21 || cellType == 22) {
                // Covers types 11 to 18, 21 and 22; of those, onCreate adds 14, 15, 16 and 18. It
                // is started without a result, so coming back from it never triggers the settings
                // send.
                Intent intent = new Intent(this, InformationWebActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("MENU_ABOUT_TITLE", mCell.mTitle);
                intent.putExtra("MENU_ABOUT_URL", mCell.mUrl);
                startActivity(intent);

            } else if (cellType == 93 || cellType == 94) {
                if (cellType == 93) {
                    //表示地域変更画面へ遷移
                    Intent ar_intent = new Intent(FukuiMenuActivity.this, SettingAreaActivity.class);
                    ar_intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivityForResult(ar_intent, 0);

                } else {
                    //表示カテゴリ変更画面へ遷移
                    Intent ct_intent = new Intent(FukuiMenuActivity.this, SettingCategorySelectActivity.class);
                    ct_intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    ct_intent.putExtra("MENU_SETTING_TITLE", "表示カテゴリ選択");
                    // The category screen receives a fixed title and a tree index of 1 as extras.
                    ct_intent.putExtra("CATEGORY_TREE_INDEX", 1);
                    startActivityForResult(ct_intent, 0);

                }

            } else if (cellType == 96) {//通知設定: 端末の通知設定画面を開く
                // Opens the system notification settings for this app. The switch is redrawn from
                // the new device setting in onResume when the user returns.
                openNotificationSettings();

            } else if (cellType == 99) {

                //Activity終了と同時にログアウト処理を行う
                DebugLog.debug(DebugLog.getCallerLocation(), "ログアウト");

                Intent intent = new Intent();
                Bundle extras = new Bundle();
                // Value 9 tells the caller to log out once this activity finishes.
                extras.putInt("key.intData", 9);
                intent.putExtras(extras);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    //取得したMetaDataの中身を取得してくるメソッド
    private String getMetaDataString(final String key) {
        try {
            final ApplicationInfo appInfo =
                    getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // If the manifest has no meta-data, or the key is absent, the resulting exception is
            // caught and the method returns "".
            return appInfo.metaData.get(key).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** onOptionsItemSelected ****");

        // 連打の場合は無視する
        item.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                item.setEnabled(true);
            }
        }, 500L);

        switch (item.getItemId()) {
            // タイトルバーのホームアイコンが選択された
            case android.R.id.home:
                // The up button closes the menu the same way as back, with key.intData 1.
                finishWithResult();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back runs finishWithResult on key down and then returns false, instead of passing
            // the event to the default handling.
            case KeyEvent.KEYCODE_BACK:
                finishWithResult();
                break;
            default:
                // Any key other than back gets the base class behaviour.
                return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();
        // mTracked is reset in onCreate, so each new instance sends the Menu screen view once, not
        // on every resume.
        if (!mTracked) {
            mTracked = true;
            //スクリーントラッキング表示を行う
            AnalyticsTracker.sendScreenViewFor(this, AnalyticsTracker.ScreenName.Menu);
        }
        // Redraws visible rows, which re-reads the device notification state for the switch row.
        mAdapter.notifyDataSetChanged();
    }

    // 端末の通知設定画面を開く
    private void openNotificationSettings() {
        // API 26 and later use the public action with EXTRA_APP_PACKAGE. Older versions use the
        // same action string with "app_package" and "app_uid" extras.
        if (Build.VERSION.SDK_INT >= 26) {
            Intent i = new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            i.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getPackageName());
            startActivity(i);
        } else {
            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
            startActivity(intent);
        }
    }

    // ブラウザを起動する
    private void openBrowserUrl(String url) {

        // A null or empty URL opens nothing, for example when a banner or link has no address.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Uri launchUri = Uri.parse(url);
        Intent mediaIntent = new Intent(Intent.ACTION_VIEW, launchUri);
        // Only https links get the header bundle; http links open without the cookies. If no
        // cookie is stored, the "Cookie" entry is put with a null value.
        if ("https".equalsIgnoreCase(launchUri.getScheme())) {
            Bundle bundle = new Bundle();
            String cookie = cookieManager.getCookie(cookieDomain);
            DebugLog.debug(DebugLog.getCallerLocation(), "cookie set=[" + (cookie != null) + "]");
            bundle.putString("Cookie", cookie);
            mediaIntent.putExtra(Browser.EXTRA_HEADERS, bundle);
        }
        // Started with ACTION_VIEW, so whichever app handles the URI opens it; the header bundle
        // is passed as an Intent extra.
        startActivity(mediaIntent);
    }
}
