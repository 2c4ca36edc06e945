/*
 * Settings menu screen: onCreate builds a list of five rows, each tagged with a numeric id, and
 * the same id drives both the click dispatch and the adapter's choice of cell layout. Tapping a
 * row opens the blood, area or category screen for a result, opens the system notification
 * settings, or logs out. When a sub-screen comes back with RESULT_OK and intData 1 and the user's
 * menu-edit flag is set, SettingSender sends the settings and this screen finishes with intData 1
 * once the send completes. The back key and the up arrow finish with intData 1, and logout
 * finishes with 9. The notification row's switch writes the notify flag to Realm and sends
 * settings directly.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.BaseApp;
import jp.norbeza.smartphone.fukuishimbun.loader.SettingSender;
import jp.norbeza.smartphone.fukuishimbun.model.User;
import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.ui.setting.Area.SettingAreaActivity;
import jp.norbeza.smartphone.fukuishimbun.ui.setting.Blood.SettingBloodActivity;
import jp.norbeza.smartphone.fukuishimbun.ui.setting.Category.SettingCategorySelectActivity;
import jp.norbeza.smartphone.fukuishimbun.utils.AnalyticsTracker;
import jp.norbeza.smartphone.fukuishimbun.utils.AppPreferences;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.norbeza.smartphone.fukuishimbun.utils.FileStorage;
import jp.co.kochinews.smartphone.R;

public class SettingActivity extends SettingBaseActivity implements AdapterView.OnItemClickListener {

    private TextView titleView;
    private AppBarLayout appBar;
    private SettingAdapter adapter;
    /**
     * Keeps the Setting screen view to one analytics send per activity instance, even though
     * onResume also runs on each return from a sub-screen.
     */
    private boolean tracked = false;

    /**
     * Returns RESULT_OK with key.intData 1 and closes the screen. This activity's own
     * onActivityResult reads the same key, where 1 starts a settings send.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putInt("key.intData", 1);
        intent.putExtras(b);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * On API 26 and later, uses the public app notification settings action with the package
     * extra. On older releases, sends the same action string with the package name and the app uid
     * as extras.
     */
    private void openNotificationSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.debug(DebugLog.getCallerLocation(), "**** onActivityResult ****");

        DebugLog.debug(DebugLog.getCallerLocation(), "requestCode=[" + requestCode + "] resultCode=[" + resultCode + "]");
        // Any sub-screen that sets RESULT_OK must attach an extras Bundle, because data and its
        // extras are read here without a check.
        if (resultCode == RESULT_OK) {
            int data_int = data.getExtras().getInt("key.intData", 0);
            // Value 1 starts a send only when the user's menu-edit flag is set, and this screen
            // finishes only after the sender reports completion. When the flag is clear, the
            // screen stays open.
            if (data_int == 1) {
                if (User.getInstance(this).IsMenuEditSettings()) {
                    SettingSender sender = new SettingSender();
                    sender.setListener(new SettingSender.SettingSenderCallback() {
                        @Override
                        public void onComplete() {
                            finishWithResult();
                        }
                    });
                    sender.sendSettings();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        tracked = false;

        // Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        appBar = (AppBarLayout) findViewById(R.id.appbar);
        // The app bar colour is chosen from FileStorage.getDefaultValue. Values 1, 2 and 3 map to
        // the color_passport, color_fast and color_dkan resources, and any other value to
        // colorPrimaryDark.
        switch (FileStorage.getDefaultValue()) {
            case 1:
                appBar.setBackgroundColor(getResources().getColor(R.color.color_passport));
                break;
            case 2:
                appBar.setBackgroundColor(getResources().getColor(R.color.color_fast));
                break;
            case 3:
                appBar.setBackgroundColor(getResources().getColor(R.color.color_dkan));
                break;
            default:
                appBar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                break;
        }

        // The title text is hidden and the home arrow is shown; a tap on the arrow arrives in
        // onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // 一覧の作成
        List<SettingItem> items = new ArrayList<SettingItem>();
        // The ids connect each row to onItemClick and to the adapter's getView: 92 blood, 93 area,
        // 94 category, 96 notifications, 99 logout. Changing an id means changing both switches.
        // The list order is the display order.
        items.add(new SettingItem(getResources().getString(R.string.setting_blood), 92));
        items.add(new SettingItem(getResources().getString(R.string.setting_area), 93));
        items.add(new SettingItem(getResources().getString(R.string.setting_category), 94));
        items.add(new SettingItem(getResources().getString(R.string.setting_push), 96));
        items.add(new SettingItem(getResources().getString(R.string.setting_logout), 99));

        this.adapter = new SettingAdapter(this, items);
        ListView listView = (ListView) findViewById(R.id.SettingListView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onDestroy() {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** onDestroy ****");

        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** onItemClick posistion=[" + position + "]****");
        // getItem indexes the list directly, so this guard only catches a null entry stored in the
        // list.
        SettingActivity.SettingItem item = this.adapter.getItem(position);
        if (item == null) {
            return;
        }

        // Rows 92 to 94 open sub-screens with request code 0, and onActivityResult ignores the
        // code. REORDER_TO_FRONT brings an existing instance of the target forward instead of
        // stacking a new one.
        switch (item.id) {
            case 92: {
                Intent i = new Intent(this, SettingBloodActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(i, 0);
                break;
            }
            case 93: {
                Intent i = new Intent(this, SettingAreaActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(i, 0);
                break;
            }
            case 94: {
                Intent i = new Intent(this, SettingCategorySelectActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // The category screen receives its title string and tree index 1 as extras.
                i.putExtra("MENU_SETTING_TITLE", "表示カテゴリ選択");
                i.putExtra("CATEGORY_TREE_INDEX", 1);
                startActivityForResult(i, 0);
                break;
            }
            // Tapping this row only opens the system screen. The row's own switch, handled in the
            // adapter, changes the stored flag separately.
            case 96: {
                openNotificationSettings();
                break;
            }
            case 99: {
                DebugLog.debug(DebugLog.getCallerLocation(), "ログアウト");
                // Logout clears the logged-in preference and returns intData 9, which differs from
                // the 1 sent by finishWithResult. No settings are sent on this path.
                AppPreferences.getInstance().setLoggedIn(false);
                Intent intent = new Intent();
                Bundle b = new Bundle();
                b.putInt("key.intData", 9);
                intent.putExtras(b);
                setResult(RESULT_OK, intent);
                finish();

                break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are inflated; returning true still lets the options menu be displayed.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back always returns intData 1, whether or not anything was edited.
                finishWithResult();
                return false;  // 親クラス側のsuper.onKeyDownは実行しない
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** onOptionsItemSelected ****");

        // Disables the tapped item for 500 ms and re-enables it through a Handler on the main
        // looper, so repeated quick taps are dropped.
        item.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                item.setEnabled(true);
            }
        }, 500L);

        // Handle item selection
        switch (item.getItemId()) {
            // The up arrow ends the screen the same way as the back key.
            case android.R.id.home:
                finishWithResult();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // tracked is reset only in onCreate, so coming back from a sub-screen does not resend the
        // screen view.
        if (!tracked) {
            tracked = true;
            AnalyticsTracker.sendScreenViewFor(this, AnalyticsTracker.ScreenName.Setting);
        }
    }

    @Override
    protected void initStatusBar() {
        applyDefaultStatusBar();
    }

    /**
     * This is a non-static inner class, so instances are created from a SettingActivity instance,
     * as in onCreate. title is the row text and id is the dispatch code.
     */
    public class SettingItem {
        public String title;
        public int id;

        public SettingItem(String title, int id) {
            this.title = title;
            this.id = id;
        }
    }

    /**
     * Rows come from the adapter's own list, not from ArrayAdapter's storage, because getItem and
     * getCount are overridden. ArrayAdapter's add or remove would therefore not change the rows
     * shown.
     */
    public static class SettingAdapter extends ArrayAdapter<SettingActivity.SettingItem> {
        private LayoutInflater inflater;
        private List<SettingItem> items;
        private Context context;

        /**
         * toggleSwitch is shared with the switch listener. The listener calls setChecked on this
         * field, which holds the switch from the most recent switch-cell inflation.
         */
        private Switch toggleSwitch, pushSwitch;
        /**
         * Set and cleared around setChecked in bindSwitchCell on the UI thread; the switch
         * listener reads it.
         */
        private boolean binding;

        public SettingAdapter(Context context, List<SettingItem> items) {
            // The layout passed to super is never inflated, because getView is overridden and
            // inflates its own cell layouts.
            super(context, R.layout.setting_cell);
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.items = items;
        }

        @Override
        public long getItemId(int position) {
            // The row position is also the id; the activity dispatches on SettingItem.id instead.
            return position;
        }

        @Override
        public SettingActivity.SettingItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DebugLog.debug(DebugLog.getCallerLocation(), "**** getView ****");
            int menuId = this.getItem(position).id;

            View view = null;
            switch (menuId) {
                case 92:
                case 93:
                case 94: {
                    view = bindSettingCell(convertView, position);
                    break;
                }
                case 96: {
                    view = bindSwitchCell(convertView, position);
                    break;
                }
                case 99: {
                    view = bindSettingCell(convertView, position);
                    break;
                }
                case 19: {
                    view = bindInfoCell(convertView);
                    break;
                }
                default: {
                    view = bindSettingCell(convertView, position);
                    break;
                }
            }
            return view;
        }

        /**
         * Fills the version row with a fixed label and the version string from BaseApp.
         */
        private View bindInfoCell(View convertView) {
            DebugLog.debug(DebugLog.getCallerLocation(), "**** cellForRowLoco2AtIndexPath ****");

            // ViewHolderパターン
            View view;
            InfoViewHolder viewHolder;
            if (convertView != null && (convertView.getTag() instanceof InfoViewHolder)) {
                view = convertView;
                viewHolder = (InfoViewHolder) view.getTag();
            } else {
                // Inflating with a null parent drops any layout_ parameters on the cell layout's
                // root.
                view = this.inflater.inflate(R.layout.information_cell, null);
                viewHolder = new InfoViewHolder();
                viewHolder.titleLabel = (TextView) view.findViewById(R.id.labelTxt1);
                viewHolder.versionLabel = (TextView) view.findViewById(R.id.labelTxt2_2);

                view.setTag(viewHolder);
            }

            // タイトル
            viewHolder.titleLabel.setText("アプリバージョン");
            viewHolder.versionLabel.setText(BaseApp.getInstance().getVersionLabel(this.getContext()));

            return view;
        }

        private View bindSettingCell(View convertView, int position) {
            DebugLog.debug(DebugLog.getCallerLocation(), "**** cellForRowSetting1AtIndexPath ****");
            // ViewHolderパターン
            View view;
            AllowViewHolder viewHolder;
            if (convertView != null && convertView.getTag() instanceof AllowViewHolder) {
                view = convertView;
                viewHolder = (AllowViewHolder) view.getTag();
            } else {
                view = this.inflater.inflate(R.layout.setting_cell_allow, null);
                viewHolder = new AllowViewHolder();
                viewHolder.label = (TextView) view.findViewById(R.id.labelTxt);
                // The arrow bitmap is decoded once per inflated cell and kept when the cell is
                // reused.
                viewHolder.arrowImage = bindAllowImage(view);

                view.setTag(viewHolder);
            }

            // タイトル
            SettingActivity.SettingItem item = this.items.get(position);
            viewHolder.label.setText(item.title);

            return view;
        }

        /**
         * Reuses a SwitchViewHolder view, or inflates setting_cell_switch and attaches the
         * listener once. It then sets the title and sets the switch from UserDao.getGcmNotify.
         */
        private View bindSwitchCell(View convertView, int position) {
            DebugLog.debug(DebugLog.getCallerLocation(), "**** cellForRowSetting2AtIndexPath ****");

            SettingActivity.SettingItem item = this.items.get(position);
            int menuId = item.id;

            // ViewHolderパターン
            View view;
            SwitchViewHolder viewHolder;
            if (convertView != null && (convertView.getTag() instanceof SwitchViewHolder)) {
                view = convertView;
                viewHolder = (SwitchViewHolder) view.getTag();
            } else {
                view = this.inflater.inflate(R.layout.setting_cell_switch, null);
                viewHolder = new SwitchViewHolder();
                viewHolder.label = (TextView) view.findViewById(R.id.labelTxt);

                // getView routes only id 96 here. Any other id would leave viewHolder.toggle null
                // for the setChecked at the end.
                switch (menuId) {
                    case 96: {
                        toggleSwitch = (Switch) view.findViewById(R.id.toggleSwitch);
                        toggleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                                // Skips the write and the send when the change comes from
                                // bindSwitchCell itself.
                                if (binding) {
                                    return;
                                }
                                DebugLog.debug(DebugLog.getCallerLocation(), "onCheckedChanged : 通知設定");
                                // The user object is captured by the three transaction lambdas and
                                // changed only inside them.
                                User user = UserDao.getInstance().getRealmUser();
                                try (Realm defaultRealm = Realm.getDefaultInstance()) {
                                    if (isChecked) {
                                        // Setting the same state again does not re-fire this
                                        // listener, because CompoundButton notifies only when the
                                        // checked state changes.
                                        toggleSwitch.setChecked(true);
                                        // Stores 1 for on and 0 for off, then sends settings at
                                        // once without waiting for completion. Later binds read
                                        // any value above 0 as on.
                                        defaultRealm.executeTransaction((Realm realm) -> { user.setGcmNotify(1); });
                                        //send 反映
                                        SettingSender sender = new SettingSender();
                                        sender.sendSettings();
                                    } else {
                                        toggleSwitch.setChecked(false);
                                        defaultRealm.executeTransaction((Realm realm) -> { user.setGcmNotify(0); });
                                        //send 反映
                                        new SettingSender().sendSettings();
                                    }
                                    // After either branch, changeMenuEditSettings runs in a third
                                    // transaction, and only after the send has been started.
                                    // try-with-resources closes the Realm instance after all three
                                    // transactions.
                                    defaultRealm.executeTransaction((Realm realm) -> { user.changeMenuEditSettings(); });
                                }
                            }
                        });
                        toggleSwitch.setSwitchTypeface(Typeface.DEFAULT_BOLD, Typeface.ITALIC);
                        viewHolder.toggle = toggleSwitch;
                        break;
                    }
                }
                view.setTag(viewHolder);
            }

            // タイトル
            viewHolder.label.setText(item.title);

            // トグルボタンの有無
            boolean toggleEnabled = false;
            switch (menuId) {
                case 96: {
                    // A positive stored value shows the switch on, and 0 or a negative value shows
                    // it off. For example, a stored 1 turns it on.
                    int gcmNotity = UserDao.getInstance().getGcmNotify();
                    toggleEnabled = (gcmNotity > 0);
                    break;
                }
            }
            // The listener is already attached here, so it is told to ignore this change, which
            // only shows the stored flag.
            binding = true;
            viewHolder.toggle.setChecked(toggleEnabled);
            binding = false;

            return view;
        }
        private ImageView bindAllowImage(View view) {
            ImageView arrowImageView = (ImageView) view.findViewById(R.id.allowImage);
            try {
                // A decoding failure is caught and printed, and the ImageView is still returned,
                // without the bitmap.
                Bitmap arrowBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.menu_rightallow_b);
                arrowImageView.setScaleType(ImageView.ScaleType.CENTER);
                arrowImageView.setImageBitmap(arrowBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return arrowImageView;
        }

        /**
         * Each holder is stored as its view's tag, and its class decides in the bind methods
         * whether a recycled view can be reused.
         */
        private class AllowViewHolder {
            public TextView label;
            public ImageView arrowImage;
        }

        private class SwitchViewHolder {
            public TextView label;
            public Switch toggle;
        }

        private class InfoViewHolder {
            public TextView titleLabel;
            public TextView versionLabel;
        }
    }
}
