/*
 * Feeds a grouped list of area headers and radio-button rows, reading row state from AreaItem
 * lists shared with its GroupedAdapter base. A tap on a row calls setRadioButton with a group
 * number. That call checks only the first item of that group, unchecks the first item of the other
 * groups, stores the number as the user's prefId in a Realm transaction, refreshes the navigation
 * menu and redraws. The row at group 1, position 0 also starts the hosting SettingAreaActivity's
 * location lookup when it was unchecked. resetSelection returns the choice to group 0.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.setting.Area;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import io.realm.Realm;

import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.model.User;
import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.ui.dialog.CommonAlertDialog;
import jp.norbeza.smartphone.fukuishimbun.ui.setting.IntPairHolderH;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.co.kochinews.smartphone.R;

/**
 * エリアリストのアダプタークラス
 *
 */
public class AreaListAdapter extends GroupedAdapter implements CommonAlertDialog.ResultListener {

    private Context                 adapterContext  = null;
    /**
     * Same outer list handed to the base class; setRadioButton changes its items in place and
     * getItemView reads them back, so both see one state.
     */
    private List<List<AreaItem>>    childItems;

    /**
     * Both dialog callbacks only log; neither changes the selection or the stored prefId.
     */
    @Override
    public void onDialogCancelled(String tag,Bundle data) {
        DebugLog.debug(DebugLog.getCallerLocation(),"onDialogCancelled");
    }

    @Override
    public void onDialogClicked(String tag,Bundle data,int which) {
        DebugLog.debug(DebugLog.getCallerLocation(),"onDialogClicked");
    }

    static class HeaderHolder {
        TextView titleText;
    }
    static class AreaRowHolder {
        TextView labelText;
        RadioButton radioButton;
    }

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param groups リスト項目リスト
     * @param childItems リスト項目リスト
     */
    public AreaListAdapter(Context context, List<AreaGroup> groups, List<List<AreaItem>> childItems) {
        super(context, groups, childItems);
        adapterContext = context;
        this.childItems = childItems;
    }

    private static void setUserPrefId(User user,int index,Realm r){
        user.setPrefId(index);
    }

    /**
     * mIndex is a group index, not a row index: only item 0 of each group is touched, so each
     * group must hold at least one item. With the two groups built by SettingAreaActivity, mIndex
     * 1 leaves group 0 unchecked and group 1 checked, and prefId becomes 1.
     */
    private void setRadioButton(final int mIndex) {
        DebugLog.debug(DebugLog.getCallerLocation(),"**** setRadioButton ****");
        DebugLog.debug(DebugLog.getCallerLocation(),"mIndex=[" + mIndex + "]");

        for (int i = 0; i < childItems.size(); i++) {
            List<AreaItem> item = childItems.get(i);
            if (i == mIndex) {
                item.get(0).setChecked(true);
            } else {
                item.get(0).setChecked(false);
            }
        }



        // The user comes from UserDao and its prefId is set inside a transaction on the default
        // Realm; try-with-resources closes that Realm once the write returns.
        final User user = UserDao.getInstance().getRealmUser();
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> setUserPrefId(user,mIndex, r));
        }



        //ナビゲーションメニューの地域部分の更新
        User.getInstance(adapterContext).changeMenuEditSettings();

        notifyDataSetChanged();
    }

    /**
     * セル作成処理
     * @param view 行項目ビュー
     * @param index リストインデックス
     * @param parent 親ビュー
     * @return セルとして表示するビュー
     */
    @Override
    public View getItemView(View view, final IntPairHolderH index, ViewGroup parent) {
        DebugLog.debug(DebugLog.getCallerLocation(),"**** cellForRowAtIndexPath ****");

        final AreaRowHolder holder;
        // A recycled view is reused only if it was built as a row; a view tagged with a
        // HeaderHolder, or untagged, is inflated afresh.
        if (view != null && view.getTag() instanceof AreaRowHolder) {
            holder = (AreaRowHolder)view.getTag();
        } else {
            view = inflater.inflate(R.layout.setting_area_cell, parent, false);

            holder = new AreaRowHolder();
            holder.labelText = view.findViewById(R.id.labelTxt);
            holder.radioButton = view.findViewById(R.id.radioButton);
            view.setTag(holder);
        }

        final AreaItem item = childItems.get(index.first).get(index.second);
        holder.labelText.setText(item.name);
        //ラジオボタン押下時のリスナーを追加
        holder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLog.debug(DebugLog.getCallerLocation(),"**** onClick [] ****");
                DebugLog.debug(DebugLog.getCallerLocation(),"rowData.locoAreaName=[" + item.name + "]");

                // Group 1, row 0 is the GPS row; tapping it while already checked does nothing,
                // and a tap on any other row selects group 0.
                if (index.first == 1 && index.second == 0) {
                    //GPSボタン
                    //未選択の場合のみ処理実行
                    if (!item.isChecked()) {
                        //変更を視覚的に反映
                        setRadioButton(1);
                        // Selection and prefId 1 are committed before the lookup starts; if the
                        // lookup fails, SettingAreaActivity.showLocationFailed calls
                        // resetSelection and moves both back to group 0. Under any other context
                        // the tap only changes the selection.
                        if (adapterContext instanceof SettingAreaActivity) {
                            ((SettingAreaActivity) adapterContext).onStartUpdatesClicked();
                        }
                    }
                } else {
                    //ラジオボタンを更新
                    setRadioButton(0);
                }

            }
        });
        // Setting the button from the model on each bind overrides whatever state a recycled view
        // or a tap left on the RadioButton itself.
        DebugLog.debug(DebugLog.getCallerLocation(),"rowData.isChecked()=[" + item.isChecked() + "]");
        //表示更新
        holder.radioButton.setChecked(item.isChecked());
        return view;
    }

    /**
     * ヘッダ表示の設定
     * @param convertView 行項目ビュー
     * @param groupPosition グループインデックス
     * @param parent 親ビュー
     * @return セクションヘッダとして表示するビュー
     */
    @Override
    public View getHeaderView(View convertView, int groupPosition, ViewGroup parent) {
        HeaderHolder holder;
        View view;
        // A non-null convertView is taken to carry a HeaderHolder tag set by an earlier call here.
        if (convertView == null) {
            view = inflater.inflate(R.layout.setting_area_header, parent, false);

            holder = new HeaderHolder();
            holder.titleText = view.findViewById(R.id.titleTxt);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (HeaderHolder) view.getTag();
        }

        AreaGroup areaGroup = groups.get(groupPosition);
        holder.titleText.setText(areaGroup.name);

        return view;
    }

    /**
     * 選択を解除
     */
    public void resetSelection() {
        // Group 0 is the default area row, so prefId goes back to 0 and the GPS row is unchecked.
        setRadioButton(0);
    }
}
