/*
 * Shows a settings screen where the user picks one of four blood types from a list of switches,
 * and stores the choice on the Realm user record as a one-based number string. onCreate colours
 * the app bar from a stored value, reads the current blood type to preselect a row, and attaches
 * an adapter built from the four labels. Tapping a switch clears every item, selects the tapped
 * one, writes position+1 in a Realm transaction, tells User about a menu settings change, and
 * redraws the list. The back key and the toolbar up button both finish with RESULT_OK and an int
 * extra of 1.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.setting.Blood;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.model.User;
import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.ui.setting.SettingBaseActivity;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.norbeza.smartphone.fukuishimbun.utils.FileStorage;
import jp.co.kochinews.smartphone.R;

public class SettingBloodActivity extends SettingBaseActivity {
    private View contentView;
    private BloodTypeAdapter mAdapter;
    private AppBarLayout mAppBar;
    /**
     * Order matters: the stored value is the label's index plus one, so reordering this array
     * would change the meaning of saved values.
     */
    private String[] mBloodTypeLabels = new String[] {"A型", "B型", "O型", "AB型"};
    private UserDao mDao;
    private ListView mListView;

    /**
     * Pairs a row label with its selected flag; the click handler clears all flags before setting
     * one, so at most one item is selected.
     */
    public class BloodTypeItem {
        public String label;
        private boolean state = false;

        public BloodTypeItem(String label, boolean selected) {
            this.label = label;
            this.state = selected;
        }

        public boolean isSelected() {
            return this.state;
        }

        public void setSelected(boolean selected) {
            this.state = selected;
        }
    }

    public class BloodTypeAdapter extends ArrayAdapter<BloodTypeItem> {
        private Context context;
        private LayoutInflater mInflater;
        private List<BloodTypeItem> mItems;

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        /**
         * The items are kept in mItems rather than passed to super, so ArrayAdapter's own list
         * stays empty; getCount, getItem and getView are overridden to read mItems instead.
         */
        public BloodTypeAdapter(Context context, List<BloodTypeItem> items) {
            super(context, R.layout.setting_blood_cell);
            this.context = context;
            this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.mItems = items;
        }

        private View getBloodTypeView(View view, final int position) {
            ViewHolder holder;
            // A new row is inflated when there is nothing to recycle or the recycled view has no
            // ViewHolder tag; otherwise its cached holder is reused.
            if (view == null || !(view.getTag() instanceof ViewHolder)) {
                view = this.mInflater.inflate(R.layout.setting_blood_cell, null);
                holder = new ViewHolder();
                holder.labelView = (TextView) view.findViewById(R.id.labelTxt);
                holder.toggle = (Switch) view.findViewById(R.id.toggleSwitch);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final BloodTypeItem bloodTypeItem = this.mItems.get(position);
            holder.labelView.setText(bloodTypeItem.label);
            holder.toggle.setChecked(bloodTypeItem.isSelected());
            // The listener is set again on every bind, so a recycled switch captures this row's
            // position and item, not those from its earlier use.
            holder.toggle.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    DebugLog.debug(DebugLog.getCallerLocation(), "**** onClick [" + position + "] ****");
                    // Clearing every item first keeps the selection single, even if the tapped row
                    // was already selected.
                    for (int i = 0; i < BloodTypeAdapter.this.mItems.size(); i++) {
                        BloodTypeAdapter.this.mItems.get(i).setSelected(false);
                    }
                    bloodTypeItem.setSelected(true);
                    // The stored number is one-based: tapping position 2 (the third label) writes
                    // "3".
                    final int bloodTypeNo = position + 1;
                    Realm defaultRealm = Realm.getDefaultInstance();
                    try {
                        defaultRealm.executeTransaction(new Realm.Transaction() {
                            public void execute(Realm realm) {
                                SettingBloodActivity.this.mDao.getRealmUser().setBloodType(String.valueOf(bloodTypeNo));
                            }
                        });
                    } finally {
                        // Closing in finally releases the Realm instance even when the transaction
                        // throws.
                        defaultRealm.close();
                    }
                    User.getInstance(BloodTypeAdapter.this.context).changeMenuEditSettings();
                    // A redraw is needed so the other rows' switches show their cleared state.
                    BloodTypeAdapter.this.notifyDataSetChanged();
                }
            });
            return view;
        }

        public int getCount() {
            return this.mItems.size();
        }

        public View getView(int position, View view, ViewGroup viewGroup) {
            return getBloodTypeView(view, position);
        }

        public BloodTypeItem getItem(int position) {
            return this.mItems.get(position);
        }

        private class ViewHolder {
            TextView labelView;
            Switch toggle;
        }
    }

    /**
     * Hands the caller RESULT_OK with key.intData set to 1, then closes the screen.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("key.intData", 1);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void initStatusBar() {
        applyDefaultStatusBar();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        int selectedIndex;
        super.onCreate(bundle);
        setContentView(R.layout.activity_setting_blood);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.mAppBar = (AppBarLayout) findViewById(R.id.appbar);
        // Values 1, 2 and 3 each pick their own app bar colour; any other value falls back to
        // colorPrimaryDark.
        int defaultValue = FileStorage.getDefaultValue();
        if (defaultValue == 1) {
            this.mAppBar.setBackgroundColor(getResources().getColor(R.color.color_passport));
        } else {
            if (defaultValue != 2) {
                if (defaultValue != 3) {
                    this.mAppBar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                } else {
                    this.mAppBar.setBackgroundColor(getResources().getColor(R.color.color_dkan));
                }
            } else {
                this.mAppBar.setBackgroundColor(getResources().getColor(R.color.color_fast));
            }
        }
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        this.mDao = new UserDao();
        String bloodType = this.mDao.getRealmUser().getBloodType();
        // Null or empty means nothing is stored, and a selectedIndex of -1 matches no row.
        if (bloodType == null || bloodType.equals("")) {
            selectedIndex = -1;
        } else {
            int bloodTypeNo = Integer.parseInt(bloodType);
            // Example: a stored "2" gives index 1, the second label. Zero or a negative value is
            // kept as is, so 0 preselects the first row, while negatives or values above 4
            // preselect nothing. A non-numeric string makes parseInt throw NumberFormatException.
            selectedIndex = bloodTypeNo > 0 ? bloodTypeNo - 1 : bloodTypeNo;
        }
        DebugLog.debug(DebugLog.getCallerLocation(), "mBloodTypeNo=[" + bloodType + "]");
        // Each BloodTypeItem's selected flag comes from comparing its index with selectedIndex, so
        // the adapter starts with at most one row checked.
        ArrayList items = new ArrayList();
        for (int i = 0; i < this.mBloodTypeLabels.length; i++) {
            items.add(new BloodTypeItem(this.mBloodTypeLabels[i], selectedIndex == i));
        }
        this.mAdapter = new BloodTypeAdapter(this, items);
        this.mListView = (ListView) findViewById(R.id.ListView);
        this.mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        this.mListView.setAdapter(this.mAdapter);
    }

    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        super.onKeyDown(keyCode, keyEvent);
        // Only KEYCODE_BACK is handled; for every other key the result of super is discarded
        // and false is returned.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        // Back finishes with the same result as the up button.
        finishWithResult();
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // android.R.id.home is the toolbar's up button.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        // Reached only for the up button; every other menu item goes to super above.
        finishWithResult();
        return true;
    }
}
