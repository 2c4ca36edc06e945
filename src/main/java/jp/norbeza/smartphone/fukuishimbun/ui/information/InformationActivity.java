/*
 * Shows an information screen: a list of legal document links read from manifest meta-data,
 * followed by a row with the app version. onCreate builds the InformationItem list, gives that
 * same list to InformationAdapter, and keeps it in items so onItemClick can find the tapped row by
 * position. An item's type number picks both its row layout in getView and its click action in
 * onItemClick, where link rows open InformationWebActivity with the row's title and URL. onResume
 * sends the screen view once per instance and reapplies the status bar and app bar colors.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.information;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.BaseApp;
import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.utils.AnalyticsTracker;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.co.kochinews.smartphone.R;

public class InformationActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

	private AppBarLayout appBar;
	/**
	 * Reset in onCreate and set on the first onResume, so coming back to this screen does not send
	 * the analytics screen view again.
	 */
	private boolean tracked = false;

	/**
	 * Builds list rows from the shared item list. It picks one of two row layouts by item type and
	 * reuses recycled views through holder objects stored in each view's tag.
	 */
	public static class InformationAdapter extends ArrayAdapter<InformationItem> {

		private final  Context context;
		private final List<InformationItem> items;
		private final LayoutInflater inflater;

		/**
		 * システム設定項目用ビューホルダー.
		 */
		private class SettingCellHolder {
			TextView labelView;
			ImageView allowImageView;
		}

		private class VersionCellHolder {
			TextView titleView;
			TextView versionView;
		}

		/**
		 * コンストラクタ.
		 *
		 * @param context
		 * @param items
         */
		public InformationAdapter(Context context, List<InformationItem> items) {
			// Only a layout id goes to the super constructor; the row count and the items come
			// from the overridden getCount and getItem, which read the items list.
			super(context, R.layout.setting_cell); // レイアウトIDを指定
			this.context = context;
			this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.items = items;
		}

		/**
		 * 矢印セル作成.
		 *
		 * @param cellView
		 * @param position
         * @return
         */
		private View createSettingCell(View cellView, int position) {
			DebugLog.debug(DebugLog.getCallerLocation(), "**** cellForRowSetting1AtIndexPath ****");
			SettingCellHolder holder;
			View resultView;

			// Inflates a new row when there is no recycled view or when the recycled view was
			// built as a version row, since its tag then holds a VersionCellHolder.
			if (cellView == null || !(cellView.getTag() instanceof  SettingCellHolder)) {
				// インフレイトセルが無い場合
				resultView = inflater.inflate(R.layout.setting_cell_allow, null);

				holder = new SettingCellHolder();
				holder.labelView = (TextView) resultView.findViewById(R.id.labelTxt);
				// The arrow image is set once, when the row is inflated; recycled rows keep it and
				// only their label text changes.
				holder.allowImageView = this.createArrowImage(resultView);
				resultView.setTag(holder);
			} else {
				holder = (SettingCellHolder)cellView.getTag();
				resultView = cellView;
			}

			// Only the title is bound here; the item's url is read later, in
			// InformationActivity.onItemClick.
			InformationItem item = items.get(position);

			holder.labelView.setText(item.title);
			return resultView;
		}

		/**
		 * 矢印画像を作成.
		 *
		 * @param cellView
         * @return
         */
		private ImageView createArrowImage(View cellView) {
			ImageView allowImage = (ImageView) cellView.findViewById(R.id.allowImage);

			// Any failure while decoding or setting the bitmap is printed, and the image view is
			// returned as the layout left it.
			try {
				Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.menu_rightallow_b);
				allowImage.setScaleType(ImageView.ScaleType.CENTER);
				allowImage.setImageBitmap(bmp);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return allowImage;
		}

		/**
		 * バージョンセルを作成.
		 *
		 * @param cellView
		 * @return
		 */
		private View createVersionCell(View cellView) {
			DebugLog.debug(DebugLog.getCallerLocation(), "**** cellForRowLoco2AtIndexPath ****");
			VersionCellHolder holder;
			View resultView;

			// Same check as in createSettingCell, so a recycled arrow row is never reused as a
			// version row.
			if (cellView == null || !(cellView.getTag() instanceof VersionCellHolder)) {
				// インフレイトセルが無い場合
				resultView = inflater.inflate(R.layout.information_cell, null);

				holder = new VersionCellHolder();
				holder.titleView = (TextView)resultView.findViewById(R.id.labelTxt1);
				holder.versionView = (TextView)resultView.findViewById(R.id.labelTxt2_2);

				resultView.setTag(holder);
			} else {
				holder = (VersionCellHolder)cellView.getTag();
				resultView = cellView;
			}

			// The label text is fixed and the version comes from BaseApp, so this row does not use
			// the item's own title.
			holder.titleView.setText("アプリバージョン");
			holder.versionView.setText(BaseApp.getInstance().getVersionLabel(this.getContext()));

			return resultView;
		}

		@Override
		public InformationItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, which matches the id passed to onItemClick.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DebugLog.debug(DebugLog.getCallerLocation(), "**** getView ****");

			InformationItem holder = getItem(position);
			// Type 19 is the version row; every other type, including types outside 11–22, gets
			// the arrow row.
			switch (holder.type) {
				case 19: // バージョン
					return this.createVersionCell(convertView);
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
				case 16:
				case 17:
				case 18:
				case 20:
				case 21:
				case 22:
					return this.createSettingCell(convertView, position);
				default:
					return this.createSettingCell(convertView, position);
			}
		}
	}

	/**
	 * メタ情報から文字列を取り出す.
	 *
	 * @param key
	 * @return
     */
	private String getMetaDataValue(String key) {
		try {
			// For a missing key, metaData.get returns null and toString throws; that exception and
			// any other are caught, so callers get an empty string instead of a crash.
			return getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.get(key).toString();
		} catch (Exception e){
			e.printStackTrace();
			return "";
		}
	}

    private void applyStatusBarColor(int resourceId) {
        // Coloring the status bar needs API 21; older versions keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // The translucent flag is cleared and system bar backgrounds are enabled, because
            // setStatusBarColor has no visible effect without them.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(androidx.core.content.ContextCompat.getColor(this, resourceId));
        }
    }

    protected void applyTheme() {
        UserDao userDao;
        userDao = UserDao.getInstance();
        userDao.getUserId();

        applyStatusBarColor(R.color.colorPrimaryDark);

        // appBar is assigned in onCreate, which runs before onResume calls this method.
        int color = getResources().getColor(R.color.colorPrimaryDark);
        appBar.setBackgroundColor(color);
    }

    /**
	 * コンストラクタ.
	 *
	 */
	public InformationActivity() {

	}

	/** 項目の追加なし. */
	private void addFirstGroup(List<InformationItem> items) {
	}

	/** 項目の追加なし. */
	private void addSecondGroup(List<InformationItem> items) {
	}

	/** 項目の追加なし. */
	private void addThirdGroup(List<InformationItem> items) {
	}

	/** 項目の追加なし. */
	private void addFourthGroup(List<InformationItem> items){
	}

	/**
	 * 情報リストの項目.
	 */
	public class InformationItem {

		public String title;
		public int type;
		public String url;

        public InformationItem(String title, int type) {
            this.title = title;
            this.type = type;
        }

        public InformationItem(String title, int type, String url) {
            this.title = title;
            this.type = type;
            this.url = url;
        }
    }

	/**
	 * onCreate.
	 *
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_information);
		this.tracked = false;

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        appBar = (AppBarLayout) findViewById(R.id.appbar);
		this.setSupportActionBar(toolbar);

		androidx.appcompat.app.ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
		}

		List<InformationItem> items = new ArrayList<InformationItem>();

        // Positions 0–3 are link rows; their URLs come from manifest meta-data and are empty
        // strings when a key is missing.
        items.add(new InformationItem(getResources().getString(R.string.information_privacy_policy), 15, this.getMetaDataValue("NorbeZaSitePrivacyPolicyURL")));
        items.add(new InformationItem(getResources().getString(R.string.information_terms_of_use), 16, this.getMetaDataValue("NorbeZaSiteTermsURL")));

        items.add(new InformationItem(getResources().getString(R.string.information_copy_right), 13, this.getMetaDataValue("NorbeZaCopyRightsURL")));
        // This row shares type 13 with the row above; that works because the click path reads the
        // URL from the item, not from the type.
        items.add(new InformationItem(getResources().getString(R.string.information_auto_renewable), 13, this.getMetaDataValue("NorbeZaSiteAutoRenewableURL")));

		this.addFirstGroup(items);
		// The group methods add nothing, so the list ends up with five rows: four links at
		// positions 0–3 and the version row at position 4.
		items.add(new InformationItem(getResources().getString(R.string.information_app_version), 19));
		this.addThirdGroup(items);
		this.addSecondGroup(items);
		this.addFourthGroup(items);

		InformationAdapter adapter = new InformationAdapter(this, items);
		ListView listView = (ListView) findViewById(R.id.InformationListView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// The adapter holds this same list object, so positions in onItemClick line up with the
		// rows shown.
		this.items = items;
		this.adapter = adapter;
	}

	private List<InformationItem> items;
	private InformationAdapter adapter;

	/**
	 * リストにクリックが入った場合の処理.
	 *
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
     */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DebugLog.debug(DebugLog.getCallerLocation(), "**** onItemClick posistion=[" + position + "]****");

		// The position indexes the same list the adapter displays, so a tap on position 4 gets the
		// version row.
		InformationItem item = this.items.get(position);

		if (item == null) {
			return;
		}

		// Tapping the version row (type 19) does nothing; types 11–18 and 20–22 open the web
		// screen; any other type is ignored.
		switch (item.type) {
			case 19: // バージョン
				break;
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 20:
			case 21:
			case 22:
				Intent intent = new Intent(this, InformationWebActivity.class);
				// REORDER_TO_FRONT brings an InformationWebActivity that is already running to the
				// front instead of stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// InformationWebActivity reads these two keys from the extras in its onCreate.
				intent.putExtra("MENU_ABOUT_TITLE", item.title);
				intent.putExtra("MENU_ABOUT_URL", item.url);
				startActivity(intent);

				break;
			default:
				break;
		}
	}

	/**
	 * Back ボタンの処理.
	 * @param keyCode
	 * @param event
     * @return
     */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// [Back] ボタン以外
		if(keyCode != KeyEvent.KEYCODE_BACK){
			return super.onKeyDown(keyCode, event);
		}

		// 終了
		this.closeScreen();
		// Every back press closes the screen and then returns false.
		return false;
	}

	/**
	 * メニューの生成.
	 * @param menu
     * @return
     */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * メニューの挙動.
	 * @param item
     * @return
     */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		DebugLog.debug(DebugLog.getCallerLocation(), "**** onOptionsItemSelected ****");

		final MenuItem theItem = item;
		// The item is disabled for 500 ms, so quick repeated taps are ignored until the delayed
		// runnable re-enables it.
		item.setEnabled(false);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				theItem.setEnabled(true);
			}
		}, 500);

		// Only the toolbar's up button (android.R.id.home, enabled in onCreate) closes the screen;
		// other ids go to the superclass.
		if (item.getItemId() != android.R.id.home) {
			return super.onOptionsItemSelected(item);
		}

		this.closeScreen();
		return true;
	}

	/**
	 * 画面を閉じる.
	 *
     */
	private void closeScreen() {
		this.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();

		DebugLog.debug("queryClass", this.getClass().getName());
		// The screen view is sent once per activity instance: a recreated instance starts with
		// tracked false and sends it again.
		if (!this.tracked) {
			this.tracked = true;

			AnalyticsTracker.sendScreenViewFor(this, AnalyticsTracker.ScreenName.Information);
		}

		// This runs on every resume, so the bar colors are applied each time the screen comes
		// back.
		applyTheme();
	}
}
