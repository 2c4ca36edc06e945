/*
 * Drives a multi-level category settings screen in which each level runs as a separate instance of
 * this same activity. The instance learns its level (1 to 4), the additional-category slot being
 * edited and the parent ids chosen so far from its intent extras. Level 1 lists the common
 * categories and, in some app configurations, three additional-category slots. Tapping a slot
 * opens level 2, and tapping rows that have children opens levels 3 and 4, each forwarding the ids
 * collected so far. The saved slot ids live in the User singleton as a three-entry list that is
 * seeded from the Realm user when empty.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.setting.Category;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.model.Category;
import jp.norbeza.smartphone.fukuishimbun.model.SubCategory;
import jp.norbeza.smartphone.fukuishimbun.model.User;
import jp.norbeza.smartphone.fukuishimbun.realm.CategoryDao;
import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.ui.setting.LabeledValue;
import jp.norbeza.smartphone.fukuishimbun.ui.setting.SettingBaseActivity;
import jp.norbeza.smartphone.fukuishimbun.utils.CategoryManager;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.norbeza.smartphone.fukuishimbun.utils.FileStorage;
import jp.co.kochinews.smartphone.R;

/**
 * Registered as the list's item-click listener in onCreate, so one onItemClick handles taps at
 * every level and branches on categoryTreeIndex.
 */
public class SettingCategorySelectActivity extends SettingBaseActivity implements ListView.OnItemClickListener  {

    private AppBarLayout appBarLayout;
    private ListView listView;
    /**
     * Set only at level 1, and rebuilt on every onStart so the slots reflect choices saved while
     * deeper levels were open.
     */
    private CategoryDetailAdapter level1Adapter;
    private CategoryTextAdapter level2Adapter;
    private CategorySwitchAdapter level3Adapter;
    private CategorySwitchAdapter level4Adapter;

    /**
     * Section headers for level 1; each index pairs with the row list at the same index in
     * groupRows.
     */
    private List<LabeledValue> headerItems;
    /**
     * Row lists for level 1: index 0 holds the common categories and index 1, when present, holds
     * the three additional-category slots.
     */
    private List<List<CategoryItem>> groupRows;

    /**
     * Rows for levels 2, 3 and 4; each list is assigned before its parse method fills it, so an
     * early return still leaves an empty list for the adapter.
     */
    private List<CategoryItem> level2Rows;
    private List<CategoryItem> level3Rows;
    private List<CategoryItem> level4Rows;

    /**
     * Ids of the level-2 and level-3 categories chosen on the way down; they arrive as extras and
     * are forwarded unchanged or replaced by the tapped row's id.
     */
    private String categoryId2;
    private String categoryId3;

    /**
     * Current depth from the CATEGORY_TREE_INDEX extra, defaulting to 1 when absent; it stays 0 if
     * onCreate returns early because there are no extras.
     */
    private int categoryTreeIndex;
    /**
     * Index of the additional-category slot being edited (0 to 2 for slots shown at level 1);
     * deeper levels read it with a default of -1.
     */
    private int categoryAddPosition;

    /**
     * Scratch map reused by every parse method to build one row at a time before it is added to a
     * list.
     */
    private LinkedHashMap<String, String> currentRow;
    private CategoryDao categoryDao = CategoryDao.getInstance();

    private String myCategoryFlgKey = "mycategoryflg";

    @Override
    protected void initStatusBar() { applyDefaultStatusBar(); }

    /**
     * Sets up the toolbar, then builds levels 2 to 4 here, once per instance; level 1 is instead
     * built in onStart.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_category);

        Bundle bundle = getIntent().getExtras();
        // Without extras the bare layout stays up, and categoryTreeIndex remains 0, so onStart
        // builds nothing either.
        if (bundle == null) return;

        Toolbar toolbar = findViewById(R.id.toolbar);

        appBarLayout = findViewById(R.id.appbar);

        // Picks the app bar color from the stored default value: 1, 2 and 3 each have their own
        // color, and any other value uses colorPrimaryDark.
        switch (FileStorage.getDefaultValue()) {
            case 1:
                appBarLayout.setBackgroundColor(getResources().getColor(R.color.color_passport));
                break;
            case 3:
                appBarLayout.setBackgroundColor(getResources().getColor(R.color.color_dkan));
                break;
            case 2:
                appBarLayout.setBackgroundColor(getResources().getColor(R.color.color_fast));
                break;
            default:
                appBarLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                break;
        }

        this.setSupportActionBar(toolbar);

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            TextView title = findViewById(R.id.toolbar_title);
            title.setText(bundle.getString("MENU_SETTING_TITLE", ""));
        }

        listView = (ListView)findViewById(R.id.ListView);
        listView.setOnItemClickListener(this);

        // A missing extra defaults to level 1, whose list is built in onStart rather than in the
        // switch below.
        categoryTreeIndex = bundle.getInt("CATEGORY_TREE_INDEX", 1);

        DebugLog.debug(DebugLog.getCallerLocation(), "mCategoryTreeIndex=[" + categoryTreeIndex + "]");

        // Each deeper level reads the slot position plus the parent ids it needs: level 3 needs
        // CATEGORY_ID_2, and level 4 needs both CATEGORY_ID_2 and CATEGORY_ID_3.
        switch (categoryTreeIndex) {
            case 2:
                // Get First Category Position
                categoryAddPosition = bundle.getInt("CATEGORY_ADD_POSITION", -1);

                parseCategoryTree2();     // Parse
                level2Adapter = new CategoryTextAdapter(this, level2Rows, categoryAddPosition);    // Displayed
                listView.setAdapter(level2Adapter);
                break;

            case 3:
                // Get First Category ID
                categoryId2 = bundle.getString("CATEGORY_ID_2", "");

                // Get First Category Position
                categoryAddPosition = bundle.getInt("CATEGORY_ADD_POSITION", -1);

                parseCategoryTree3(categoryId2);     // Parse
                level3Adapter = new CategorySwitchAdapter(this, level3Rows, categoryAddPosition);    // Displayed
                listView.setAdapter(level3Adapter);
                break;

            case 4:
                // Get First Category ID
                categoryId2 = bundle.getString("CATEGORY_ID_2", "");
                categoryId3 = bundle.getString("CATEGORY_ID_3", "");

                // Get First Category Position
                categoryAddPosition = bundle.getInt("CATEGORY_ADD_POSITION", -1);

                parseCategoryTree4(categoryId2, categoryId3);    // Parse
                level4Adapter = new CategorySwitchAdapter(this, level4Rows, categoryAddPosition);    // Displayed
                listView.setAdapter(level4Adapter);
                break;

            case 1:
            default:
                break;
        }
    }

    /**
     * Handles a tap by deciding the next level's title and ids, then starts a new instance one
     * level deeper. The only exit without navigating is the first row of level 2, which clears the
     * current slot and closes this screen. Rows without children, and every tap at level 4, end
     * here without any action.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        DebugLog.debug(DebugLog.getCallerLocation(), "**** onItemClick posistion=[" + position + "]****");

        String title = "";
        int appStyle = 0;
        String catId2 = "";
        String catId3 = "";
        boolean isFirst = false;

        switch (categoryTreeIndex)
        {
            // 第１階層 -> 第２階層
            case 1:
                DebugLog.debug(DebugLog.getCallerLocation(), "**** 第1階層 -> 第2階層 ****");

                // At level 1 the tapped view's id, not the list position, is used as the slot
                // index; a negative id means the tap was not on a slot row and is ignored.
                int section = view.getId();
                if (section < 0) {
                    return;
                }

                DebugLog.debug(DebugLog.getCallerLocation(), "viewId=[" + section + "]");

                categoryAddPosition = section;

                // For example, view id 0 gives the title "追加カテゴリ1", slot position 0 and next level
                // 2.
                title = String.format("追加カテゴリ%d", section+1);
                appStyle = categoryTreeIndex + 1;

                catId2 = categoryId2;
                catId3 = categoryId3;

                isFirst = true;
                break;

            // 第２階層 -> 第３階層
            case 2:
                DebugLog.debug(DebugLog.getCallerLocation(), "**** 第2階層 -> 第3階層 ****");

                DebugLog.debug(DebugLog.getCallerLocation(), "rowList2.size()=[" + level2Rows.size() + "]");

                if (level2Rows != null && level2Rows.size() > 0) {
                    CategoryItem row = level2Rows.get(position);
                    if (row != null) {
                        // Row 0 is always the "選択しない" entry added first by parseCategoryTree2, so
                        // tapping it clears the slot instead of descending.
                        if (position == 0) {
                            ArrayList<String> loadCategoryLists = loadMyCategoryIds();

                            if (loadCategoryLists == null) {
                                loadCategoryLists = new ArrayList<>() ;
                            }

                            // Only positions 0 to 2 are written; any other categoryAddPosition
                            // leaves the saved list unchanged. For example, position 1 turns
                            // ["A","B","C"] into ["A","0","C"].
                            for (int i=0; i < 3; i++) {
                                DebugLog.debug(DebugLog.getCallerLocation(), "i=[" + i + "] mCategoryPosition=[" + categoryAddPosition + "]");

                                if (i == categoryAddPosition) {
                                    loadCategoryLists.set(i, "0");    // 選択しない
                                    break;
                                }
                            }

                            // Stores the updated list in the User singleton before
                            // changeMenuEditSettings is called, so that call sees the cleared
                            // slot.
                            User.getInstance(this).setMyCategorys(loadCategoryLists);

                            User.getInstance(this).changeMenuEditSettings();

                            finish();
                        }
                        // The "選択しない" row is built with child false, so after finish() the method
                        // also returns here without starting another level.
                        if (!row.child) return;

                        title = row.name;
                        // The tapped row's id becomes the level-2 id carried into level 3; the
                        // level-3 id passed along is whatever this instance received.
                        categoryId2 = row.categoryId;

                        DebugLog.debug(DebugLog.getCallerLocation(), "mTitle=[" + title + "]");
                        DebugLog.debug(DebugLog.getCallerLocation(), "mCategoryId2=[" + categoryId2 + "]");
                    }
                }

                appStyle = categoryTreeIndex + 1;

                catId2 = categoryId2;
                catId3 = categoryId3;

                break;

            // 第３階層 -> 第４階層
            case 3:
                DebugLog.debug(DebugLog.getCallerLocation(), "**** 第3階層 -> 第4階層 ****");

                DebugLog.debug(DebugLog.getCallerLocation(), "rowList3.size()=[" + level3Rows.size() + "]");

                if (level3Rows != null && level3Rows.size() > 0) {
                    CategoryItem row = level3Rows.get(position);
                    DebugLog.debug(DebugLog.getCallerLocation(), "mSelectCell=[" + row + "]");    // Item0～N

                    if (row == null) {
                        return;
                    }

                    if (!row.child) return;

                    title = row.name;
                    // Replaces the level-3 id with the tapped row's id, while the level-2 id from
                    // the extras is forwarded unchanged, so level 4 receives both.
                    categoryId3 = row.categoryId;

                    DebugLog.debug(DebugLog.getCallerLocation(), "mTitle=[" + title + "]");
                    DebugLog.debug(DebugLog.getCallerLocation(), "mCategoryId3=[" + categoryId3 + "]");
                }

                appStyle = categoryTreeIndex + 1;

                catId2 = categoryId2;
                catId3 = categoryId3;

                break;

            // Level 4 is the deepest level, so taps there start nothing.
            case 4:
            default:
                return;
        }

        // Only a tap on a level-1 slot sets isFirst; resetState is currently empty.
        if (isFirst) {
            resetState();
        }

        Intent intent = new Intent(this, SettingCategorySelectActivity.class);
        // Every level is launched with FLAG_ACTIVITY_NEW_TASK, and the extras below carry the
        // whole navigation state to the next instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("MENU_SETTING_TITLE", title);
        intent.putExtra("CATEGORY_TREE_INDEX", appStyle);

        intent.putExtra("CATEGORY_ADD_POSITION", categoryAddPosition);

        intent.putExtra("CATEGORY_ID_2", catId2);
        intent.putExtra("CATEGORY_ID_3", catId3);
        startActivity(intent);
    }

    /**
     * The back key is passed to super first, then always consumed here so this screen closes
     * through finishWithResult; other keys return false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        super.onKeyDown(keyCode,event);

        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finishWithResult();
                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finishWithResult();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shared by the back key and the toolbar up button, so both paths return the same RESULT_OK
     * payload to the caller.
     */
    private void finishWithResult() {

        resetState();

        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        // The result carries a fixed status of 1 under "key.intData"; nothing in this class sets
        // any other value.
        int status = 1;
        bundle.putInt("key.intData", status);
        intent.putExtras(bundle);

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Rebuilding level 1 on each start means a slot changed at a deeper level shows its new name
     * once the user returns here.
     */
    @Override
    protected void onStart() {

        DebugLog.debug(DebugLog.getCallerLocation(), "**** onStart() ****");

        super.onStart();

        DebugLog.debug(DebugLog.getCallerLocation(), "mCategoryTreeIndex=[" + categoryTreeIndex + "]");

        switch (categoryTreeIndex)
        {
            case 1:
                parseCategoryTree1();     // Parse
                level1Adapter = new CategoryDetailAdapter(this, headerItems, groupRows);    // Displayed
                listView.setAdapter(level1Adapter);
                break;

            case 2:
            case 3:
            case 4:
            default:
                break;
        }
    }

    /**
     * Fills headerItems and groupRows for level 1. If the DAO returns no parent categories, both
     * lists stay empty and the adapter shows nothing.
     */
    private void parseCategoryTree1() {

        DebugLog.debug(DebugLog.getCallerLocation(), "**** parserCategoryTree1() ****");

        String id, name, flg, mycategoryflg, view, del;
        CategoryItem row;
        List<CategoryItem> rowList;

        List<Category> categorys;
        ArrayList<LinkedHashMap<String, String>> categoryList = new ArrayList<>();
        ArrayList<LinkedHashMap<String, String>> myCategoryList = new ArrayList<>();

        headerItems = new ArrayList<>();
        groupRows = new ArrayList<>();

        // カテゴリリストのロード
        boolean bShow = false;

        categorys = categoryDao.getParentCategory();

        if (categorys != null && categorys.size() >= 1 ) {
            for (int i = 0; i < categorys.size(); i++) {
                try {
                    // リスト作成
                    Category category = categorys.get(i);
                    id = category.getId();
                    name = category.getName();
                    flg = category.getFlg();
                    mycategoryflg = category.getMycategoryflg();
                    view = category.getView();
                    del = category.getDel();

                    bShow = category.isShow();

                    // 自由設定カテゴリー
                    if (mycategoryflg != null && mycategoryflg.compareTo("1") == 0) {
                        // Categories whose mycategoryflg is "1", and the id "90000000", are left
                        // out of the common list.
                        continue;
                    }

                    if (id.equals("90000000")) {
                        continue;
                    }

                    // Each kept category becomes a map whose "check" value is "1" when isShow() is
                    // true and "0" otherwise; an exception while reading one category skips only
                    // that category.
                    currentRow = new LinkedHashMap<>();

                    if (bShow == false) {
                        DebugLog.debug(DebugLog.getCallerLocation(), "category=[" + id + "] OFF !!!!");
                        currentRow.put("check", "0");   // 非表示
                    } else {
                        DebugLog.debug(DebugLog.getCallerLocation(), "category=[" + id + "] ON");
                        currentRow.put("check", "1");   // 表示
                    }

                    currentRow.put("id", id);
                    currentRow.put("name", name);
                    currentRow.put("view", view);
                    currentRow.put("del", del);
                    categoryList.add(currentRow);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Get Save Last Category List
            ArrayList<String> loadCategoryLists = loadMyCategoryIds();

            // Reads three entries by index, so this depends on the saved list having at least
            // three items, which loadMyCategoryIds gives when it builds the list itself.
            if (loadCategoryLists != null) {
                for (int i = 0; i < 3; i++) {
                    currentRow = new LinkedHashMap<>();

                    String categoryId = loadCategoryLists.get(i);
                    String categoryName = "";

                    DebugLog.debug(DebugLog.getCallerLocation(), "------------------");
                    DebugLog.debug(DebugLog.getCallerLocation(), "category=[" + categoryId + "]");

                    // Only ids other than "0" and at least 8 characters long are looked up;
                    // anything else shows as "未選択" but still keeps its saved id.
                    if (!categoryId.equals("0") && categoryId.length() >= 8) {
                        // レベルを取得
                        CategoryManager.getInstance().getCategoryLevel(categoryId);
                        SubCategory subCategory = categoryDao.getSubCategory(categoryId);
                        // A saved id with no matching SubCategory still gets a row labeled "未選択",
                        // so each valid slot index keeps its position in myCategoryList.
                        if (subCategory == null) {
                            currentRow.put("id", categoryId);
                            currentRow.put("name", "未選択");
                            currentRow.put("view", "1");
                            currentRow.put("del", "1");
                            myCategoryList.add(currentRow);
                        } else {
                            categoryName = subCategory.getName();
                            DebugLog.debug(DebugLog.getCallerLocation(), "sCategoryName=[" + categoryName + "]");

                            currentRow.put("id", categoryId);
                            currentRow.put("name", categoryName);
                            currentRow.put("view", "1");
                            currentRow.put("del", "1");
                            myCategoryList.add(currentRow);
                        }
                    } else {
                        // 削除した場合か、もしくは不明な場合
                        categoryName = "未選択";    // 未選択
                        currentRow.put("id", categoryId);
                        currentRow.put("name", categoryName);
                        currentRow.put("view", "1");
                        currentRow.put("del", "1");
                        myCategoryList.add(currentRow);
                    }
                }
            }

            // 項目(親カテゴリ名)の作成
            headerItems.add(new LabeledValue("共通カテゴリ表示"));

            // Rows built here are for display only; child is false, so a tap at level 1 never
            // descends from a common category.
            rowList = new ArrayList<>();

            for (LinkedHashMap<String, String> map: categoryList ) {
                String title = map.get("name");
                String categoryId = map.get("id");
                boolean check = Integer.parseInt(map.get("check")) == 1 ;

                // A null "view" counts as "0", and any nonzero number makes the row visible; level
                // 2 instead requires exactly 1.
                String key = map.get("view");
                if (key == null) {
                    key = "0";
                }
                int nIntView = Integer.parseInt(key);
                DebugLog.debug(DebugLog.getCallerLocation(), "mIntView=[" + nIntView + "]");
                boolean isView = nIntView != 0 ;

                boolean isDel = Integer.parseInt(map.get("del")) == 1 ;

                boolean child = false;

                row = new CategoryItem(title, categoryId, "", check, isView, isDel, child);
                rowList.add(row);
            }

            // Added as section 0, matching the "共通カテゴリ表示" header added just before.
            groupRows.add(rowList);

            // The slot section is added only when the stored default value is 3 or 0; otherwise
            // level 1 shows the common section alone.
            if (FileStorage.getDefaultValue() == 3 || FileStorage.getDefaultValue() == 0) {

                // 項目(親カテゴリ名)の作成
                headerItems.add(new LabeledValue("追加カテゴリ表示"));

                rowList = new ArrayList<>();

                DebugLog.debug(DebugLog.getCallerLocation(), "mMyCategoryList.size()=[" + myCategoryList.size() + "]");

                // Always yields three slot rows. A slot with no map keeps the default "未選択" title
                // and id "0"; otherwise it shows the saved name and id as the row's third field.
                for (int i = 0; i < 3; i++) {
                    String title  = "未選択";
                    String categoryId = "0";    // 未選択
                    LinkedHashMap<String, String> map;
                    String categoryName;

                    // The size check guards the case where the saved list was null, which leaves
                    // myCategoryList empty.
                    if (myCategoryList.size() > i && (map = myCategoryList.get(i)) != null) {
                        categoryName = map.get("name");
                        categoryId = map.get("id");

                        title  = categoryName;
                    }

                    DebugLog.debug(DebugLog.getCallerLocation(), "i=[" + i + "] categoryName=[" + title + "] categoryId=[" + categoryId + "]");

                    // The row label is fixed by position (for example, i = 2 gives "追加カテゴリ3") and
                    // all flags are false, so the slot is a plain labeled value.
                    row = new CategoryItem(String.format("追加カテゴリ%d", i+1), categoryId, title, false, false, false, false);
                    rowList.add(row);

                }
                groupRows.add(rowList);
            }
        }
    }
    /**
     * Builds the level-2 list from the categories shown in the menu. It offers only parents that
     * have subcategories and are not already among the saved slot ids, and it always places the
     * "選択しない" row first.
     */
    private void parseCategoryTree2() {

        DebugLog.debug(DebugLog.getCallerLocation(), "**** parserCategoryTree2() ****");

        String id, name, view;
        String del;
        CategoryItem row;
        List<CategoryItem> rowList;

        ArrayList<String> savedCategoryList = null;

        List<Category> categorys;
        ArrayList<LinkedHashMap<String, String>> categoryList = new ArrayList<>();

        rowList = new ArrayList<>();
        // level2Rows and rowList are the same list, so every add below fills the field directly.
        level2Rows = rowList;

        // カテゴリリストのロード
        boolean bIsExistUnderLevel, bMyCate;

        // Get Saved Category Lists
        savedCategoryList = loadMyCategoryIds();

        // Get Category
        categorys = categoryDao.getShowedCategoryInMenu();

        // If the DAO returns no categories, even the "選択しない" row is skipped and level 2 stays
        // empty.
        if (categorys != null && categorys.size() >= 1) {
            for (int i = 0; i < categorys.size(); i++) {
                try {
                    // リスト作成
                    Category category = categorys.get(i);
                    id = category.getId();
                    name = category.getName();

                    // mycategoryflg => 自由設定カテゴリー
                    String mycategoryflg = category.getMycategoryflg();
                    if (mycategoryflg != null && mycategoryflg.compareTo("1") == 0) {
                        continue;
                    }

                    view = category.getView();
                    del  = category.getDel();

                    // カテゴリーに下の階層があるかをチェックする
                    bIsExistUnderLevel = CategoryManager.getInstance().hasSubCategories(id, categoryDao);

                    // Checked against all three saved slots, not just the one being edited; a
                    // parse error inside containsMyCategory throws, and the catch below drops just
                    // that category.
                    bMyCate  = containsMyCategory(id, savedCategoryList);

                    DebugLog.debug(DebugLog.getCallerLocation(), "bMyCate=[" + bMyCate + "]");

                    // 既に選択されているか、下位の階層がないか、IDが90000000の場合には登録しない
                    if (bMyCate || !bIsExistUnderLevel || id.equals("90000000"))
                        continue;

                    // "child" is always "1" here, because categories without lower levels were
                    // skipped just above.
                    currentRow = new LinkedHashMap<>();

                    currentRow.put("id", id);
                    currentRow.put("name", name);
                    currentRow.put("check", "0");   // 非表示
                    currentRow.put("view", view);
                    currentRow.put("del", del);
                    currentRow.put("child", bIsExistUnderLevel ? "1" : "0");

                    categoryList.add(currentRow);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 選択しないボタンを追加
            row = new CategoryItem("選択しない", "0", "", false, false, false, false);
            // Added before the real categories so it sits at position 0, which onItemClick treats
            // as clearing the slot.
            rowList.add(row);

            for (LinkedHashMap<String, String> map: categoryList ) {
                String title = map.get("name");
                String categoryId = map.get("id");
                boolean check = Integer.parseInt(map.get("check")) == 1 ;
                // Visible only when "view" is exactly 1; a null value counts as not visible.
                boolean isView = map.get("view") != null && Integer.parseInt(map.get("view")) == 1 ;
                boolean isDel = Integer.parseInt(map.get("del")) == 1 ;
                boolean child = Integer.parseInt(map.get("child")) == 1 ;

                row = new CategoryItem(title, categoryId, "", check, isView, isDel, child);
                rowList.add(row);
            }
        }
    }

    /**
     * Lists the children of the chosen level-2 category as switch rows. A row's switch is on when
     * its id equals the id saved in the slot being edited.
     */
    private void parseCategoryTree3(String mCategoryId) {

        DebugLog.debug(DebugLog.getCallerLocation(), "**** parserCategoryTree3( mCategoryId=[" + mCategoryId + "] ) ****");

        if (mCategoryId == "") {
            return;
        }

        String mChildCategory2;
        String mTitle;
        CategoryItem row;
        List<CategoryItem> rowList;

        ArrayList<String> savedCategoryList = null;
        List<SubCategory> categorys;
        List<Category> parentcategorys;
        ArrayList<LinkedHashMap<String, String>> categoryList = new ArrayList<>();

        rowList = new ArrayList<>();
        // Assigned before any early return, so an error below still hands the adapter an empty
        // list.
        level3Rows = rowList;

        // カテゴリリストのロード
        boolean bIsExistUnderLevel, bMyCate;

        // Get Saved Category Lists
        savedCategoryList = loadMyCategoryIds();

        parentcategorys = categoryDao.getShowedCategoryInMenu();

        // The shown-in-menu parent list only gates the work; its contents are not read.
        if (parentcategorys != null && parentcategorys.size() >= 1) {
            // Get Category
            categorys = categoryDao.getListSubCategory(mCategoryId);

            DebugLog.debug(DebugLog.getCallerLocation(), "mCategoryId2=[" + mCategoryId + "]");

            // A null sublist logs an error and leaves level 3 empty.
            if (categorys == null) {
                DebugLog.error(DebugLog.getCallerLocation(), String.format("cannot get first object id = %s", mCategoryId));
                return;
            }

            for (int i = 0; i < categorys.size(); i++) {
                SubCategory category = categorys.get(i);
                mChildCategory2 = category.getSubcategoryId();

                DebugLog.debug(DebugLog.getCallerLocation(), "mChildCategory2=[" + mChildCategory2 + "]");

                // 下位カテゴリを利用してメニュー表示
                if (mChildCategory2.length() > 0 && CategoryManager.isNumeric(mChildCategory2)) {
                    // カテゴリーに下の階層があるかをチェックする
                    bIsExistUnderLevel = CategoryManager.getInstance().hasSubCategories(mChildCategory2, categoryDao);
                    mTitle = category.getName();

                    // Compares against only the slot at categoryAddPosition, so a category saved
                    // in another slot shows as off here.
                    bMyCate = savedCategoryList.size() > categoryAddPosition && savedCategoryList.get(categoryAddPosition) != null && savedCategoryList.get(categoryAddPosition).equals(mChildCategory2);

                    DebugLog.debug(DebugLog.getCallerLocation(), "bMyCate=[" + bMyCate + "]");
                    DebugLog.debug(DebugLog.getCallerLocation(), "sCategoryName=[" + mTitle + "]");
                    DebugLog.debug(DebugLog.getCallerLocation(), "bIsExistUnderLevel=[" + bIsExistUnderLevel + "]");

                    currentRow = new LinkedHashMap<>();

                    currentRow.put("id", mChildCategory2);
                    currentRow.put("name", mTitle);
                    currentRow.put("check", bMyCate ? "1" : "0");
                    currentRow.put("child", bIsExistUnderLevel ? "1" : "0");

                    categoryList.add(currentRow);
                }
            }

            for (LinkedHashMap<String, String> map: categoryList ) {
                String title = map.get("name");
                String categoryId = map.get("id");
                boolean check = Integer.parseInt(map.get("check")) == 1 ;
                boolean child = Integer.parseInt(map.get("child")) == 1 ;

                DebugLog.debug(DebugLog.getCallerLocation(), "+++++");
                DebugLog.debug(DebugLog.getCallerLocation(), "categoryName=[" + title + "] categoryId=[" + categoryId + "] isCheck=[" + check + "]");

                // View and delete flags are fixed to true for every level-3 row, and child decides
                // whether a tap opens level 4.
                row = new CategoryItem(title, categoryId, "", check, true, true, child);
                rowList.add(row);
            }
        }
    }

    /**
     * Same as parseCategoryTree3 one level deeper. The rows come from the children of
     * mSelectCategoryId2, the chosen level-3 id, while mCategoryId is only checked for being
     * non-empty.
     */
    private void parseCategoryTree4(String mCategoryId, String mSelectCategoryId2) {

        DebugLog.debug(DebugLog.getCallerLocation(), "**** parserCategoryTree4( mCategoryId=[" + mCategoryId + "] mCategoryId2=[" + mSelectCategoryId2 + "] ) ****");

        if (mCategoryId.equals("")) {
            return;
        }

        // Both ids must be non-empty; otherwise level4Rows is never assigned.
        if (mSelectCategoryId2.equals("")) {
            return;
        }

        String mChildCategory3;
        String mTitle;
        CategoryItem row;
        List<CategoryItem> rowList3;

        ArrayList<String> savedCategoryList = null;
        List<SubCategory> categorys;
        List<Category> parentcategorys;

        ArrayList<LinkedHashMap<String, String>> categoryList = new ArrayList<>();

        rowList3 = new ArrayList<>();
        // Assigned only after both id checks pass, so the list is empty rather than unset if the
        // DAO steps below return early.
        level4Rows = rowList3;

        // カテゴリリストのロード
        boolean bIsExistUnderLevel, bMyCate;

        // Get Saved Category Lists
        savedCategoryList = loadMyCategoryIds();

        // Get Category
        parentcategorys = categoryDao.getShowedCategoryInMenu();

        if (parentcategorys != null && parentcategorys.size() >= 1) {
            // リストデータ取得
            categorys = categoryDao.getListSubofSubCategory(mSelectCategoryId2);

            DebugLog.debug(DebugLog.getCallerLocation(), "mSelectCategoryId2=[" + mSelectCategoryId2 + "]");

            // A null sublist logs the level-3 id and leaves the list empty.
            if (categorys == null) {
                DebugLog.error(DebugLog.getCallerLocation(), String.format("cannot get first object id = %s", mSelectCategoryId2));
                return;
            }

            for (int i = 0; i < categorys.size(); i++) {
                SubCategory category = categorys.get(i);
                mChildCategory3 = category.getSubcategoryId();

                // 下位カテゴリを利用してメニュー表示
                if (mChildCategory3.length() > 0 && CategoryManager.isNumeric(mChildCategory3)) {
                    mTitle = category.getName();

                    // On only when this child's id is the one saved in the slot being edited; ids
                    // that are empty or not numeric were skipped just above.
                    bMyCate = savedCategoryList.size() > categoryAddPosition && savedCategoryList.get(categoryAddPosition) != null && savedCategoryList.get(categoryAddPosition).equals(mChildCategory3);

                    // カテゴリーに下の階層があるかをチェックする
                    bIsExistUnderLevel = CategoryManager.getInstance().hasSubCategories(mChildCategory3, categoryDao);

                    DebugLog.debug(DebugLog.getCallerLocation(), "sCategoryName=[" + mTitle + "]");
                    DebugLog.debug(DebugLog.getCallerLocation(), "bMyCate=[" + bMyCate + "]");
                    DebugLog.debug(DebugLog.getCallerLocation(), "bIsExistUnderLevel=[" + bIsExistUnderLevel + "]");

                    currentRow = new LinkedHashMap<>();

                    currentRow.put("id", mChildCategory3);
                    currentRow.put("name", mTitle);
                    currentRow.put("check", bMyCate ? "1" : "0");
                    currentRow.put("child", bIsExistUnderLevel ? "1" : "0");
                    categoryList.add(currentRow);
                }
            }

            for (LinkedHashMap<String, String> map: categoryList ) {
                String title = map.get("name");
                String categoryId = map.get("id");
                boolean check = Integer.parseInt(map.get("check")) == 1 ;
                boolean child = Integer.parseInt(map.get("child")) == 1 ;

                DebugLog.debug(DebugLog.getCallerLocation(), "isCheck=[" + check + "]");

                // Same fixed flags as level 3; child is still computed, but onItemClick does
                // nothing at level 4.
                row = new CategoryItem(title, categoryId, "", check, true, true, child);
                rowList3.add(row);
            }
        }
    }

    // 選択された全てのカテゴリIDを読み込む。未保存の場合はRealmのユーザー情報から作成する
    private ArrayList<String> loadMyCategoryIds() {

        // Returns the list held in the User singleton if there is one; otherwise it builds one
        // from the Realm user's three select ids and caches it back into the singleton.
        DebugLog.debug(DebugLog.getCallerLocation(), "**** getMyCategoryFromUser ****");

        User loadCategoryLists = User.getInstance(this);
        if (loadCategoryLists.getMyCategorys() == null) {
            User u = UserDao.getInstance().getRealmUser();

            /* Get Values From Realm */
            ArrayList<String> myCategoryList = new ArrayList<>();

            // Each missing or empty select id becomes "0", so the built list always has exactly
            // three entries in slot order.
            if (u.getSelectId1() == null || u.getSelectId1().equals("")) {
                myCategoryList.add("0");
            } else {
                myCategoryList.add(u.getSelectId1());
            }

            if (u.getSelectId2() == null || u.getSelectId2().equals("")) {
                myCategoryList.add("0");
            } else {
                myCategoryList.add(u.getSelectId2());
            }

            if (u.getSelectId3() == null || u.getSelectId3().equals("")) {
                myCategoryList.add("0");
            } else {
                myCategoryList.add(u.getSelectId3());
            }

            // Caching the list means later calls, and other screens using User, read the same
            // three slots without going back to Realm.
            User.getInstance(this).setMyCategorys(myCategoryList);

            return myCategoryList;

        } else {
            // ローカルに保存したカテゴリのデータをロードする
            return loadCategoryLists.getMyCategorys();
        }
    }

    // 選択済みのカテゴリに含まれているかを判定する
    private boolean containsMyCategory(String mCategoryId, ArrayList<String> savedCategoryList) {

        // Returns true when any saved id matches mCategoryId either as the same text or as the
        // same integer; a null list gives false.
        boolean isChecked = false;

        if (savedCategoryList == null) return isChecked;

        // 選択された全てのカテゴリ保持リストループ
        for (String categoryId : savedCategoryList) {
            // An empty entry ends the search with false, even if a later entry would have matched.
            if (categoryId.equals("")) {
                return false;
            }

            // カテゴリー番号リストと一致が確認された場合に
            if (categoryId.compareTo(mCategoryId) == 0 || Integer.parseInt(categoryId) == Integer.parseInt(mCategoryId)) {
                // Both sides are compared as text first and then parsed, so "00000123" matches
                // "123"; a non-numeric id that does not match as text throws NumberFormatException
                // to the caller.
                isChecked = true;
                break;
            }
        }

        return isChecked;
    }

    // No state to reset.
    private void resetState() {
    }
}
