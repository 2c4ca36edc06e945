/*
 * Holds one app user's record. Realm stores it and Gson fills it from JSON: server session values,
 * profile and location fields, three selected category ids, link strings, cached data strings and
 * sync timestamps. Several methods read the stored user through UserDao rather than this object's
 * own fields: the free-user test, the default POST parameters and the first build of the favourite
 * category list. A static getInstance keeps one shared in-memory object. The rest of the class is
 * bookkeeping over those fields: a capped favourite-category list, parsing and checking the
 * session expiry, and field-by-field toString, equals and hashCode.
 */
package jp.norbeza.smartphone.fukuishimbun.model;

import android.content.Context;

import io.realm.RealmObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.norbeza.smartphone.fukuishimbun.BaseApp;
import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;

import lombok.Getter;
import lombok.Setter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

public class User extends RealmObject {

    /**
     * Compared against the user id that UserDao returns, so the result depends on the stored user
     * and not on this object's userId.
     */
    private static final String sFreeNorbeZaId = "10000S020270";//無料ユーザーのID

    /**
     * Four fixed key/value pairs take array slots 0 to 7, so every POST array is this many entries
     * longer than the custom part the caller asks for.
     */
    private final static int iPostDefaultSize = 8;//POST送信時に、カスタムPostデータ以外の長さ

    //Gsonでの値とのマッピング
    @SerializedName(value = "sid")
    @Setter
    @Getter
    private String sId;

    /**
     * Like the other string fields in this block, this is filled by Gson from the JSON key named
     * in the annotation, and Realm persists it.
     */
    @SerializedName(value = "tkn")
    @Setter
    @Getter
    private String token;

    @Expose
    @SerializedName(value = "tex")
    @Setter
    @Getter
    private String tex;

    @Expose
    @SerializedName(value = "uid")
    @Setter
    @Getter
    private String uId;

    /**
     * Realm primary key, so at most one stored User row can exist per userId value.
     */
    @SerializedName(value = "user_id")
    @PrimaryKey
    @Getter
    @Setter
    private String userId;

    @SerializedName(value = "birth_date")
    @Getter
    @Setter
    private String birthDay;

    @SerializedName(value = "pref")
    @Getter
    @Setter
    private String pref;

    @SerializedName(value = "city")
    @Getter
    @Setter
    private String city;

    @SerializedName(value = "town")
    @Getter
    @Setter
    private String town;

    @SerializedName(value = "point1_pref")
    @Getter
    @Setter
    private String point1Pref;

    @SerializedName(value = "point1_city")
    @Getter
    @Setter
    private String point1City;

    @SerializedName(value = "point1_town")
    @Getter
    @Setter
    private String point1Town;

    @SerializedName(value = "point2_pref")
    @Getter
    @Setter
    private String point2Pref;

    @SerializedName(value = "point2_city")
    @Getter
    @Setter
    private String point2City;

    @SerializedName(value = "point2_town")
    @Getter
    @Setter
    private String point2Town;

    @SerializedName(value = "blood_type")
    @Getter
    @Setter
    private String bloodType;

    @SerializedName(value = "select_id1")
    @Getter
    @Setter
    private String selectId1;

    @SerializedName(value = "select_id2")
    @Getter
    @Setter
    private String selectId2;

    @SerializedName(value = "select_id3")
    @Getter
    @Setter
    private String selectId3;

    /**
     * Realm does not store this field, but Gson still maps gcm_flg into it, so the value lives
     * only in memory. Its getter and setter are written by hand further down.
     */
    @SerializedName(value = "gcm_flg")
    @Ignore
    private String gcmFlg;

    @SerializedName(value = "adder_selected")
    @Getter
    @Setter
    private String adderSelected;

    /**
     * The name keeps its underscore, so the Lombok accessors are getUser_kind and setUser_kind, as
     * used by toString, equals and hashCode.
     */
    @SerializedName(value = "user_kind")
    @Getter
    @Setter
    private int user_kind;

    @Getter
    @Setter
    private int gcmNotify;

    /**
     * For a boolean named isAutoLogin, Lombok generates the getter isAutoLogin(), which toString,
     * equals and hashCode call.
     */
    @Getter
    @Setter
    private boolean isAutoLogin;
    //Gsonでの値とのマッピング　End

    @Getter
    @Setter
    private String articleLink;

    @Getter
    @Setter
    private String imageLink;

    @Getter
    @Setter
    private String breakingLink;

    @Getter
    @Setter
    private String categoryLink;

    @Getter
    @Setter
    private String gcmLink;

    @Getter
    @Setter
    private String settingsLink;

    @Getter
    @Setter
    private String termsLink;

    @Getter
    @Setter
    private String creditLink;

    @Getter
    @Setter
    private String relationLink;

    @Getter
    @Setter
    private String pref1;
    @Getter
    @Setter
    private String pref2;
    @Getter
    @Setter
    private String pref3;

    /**
     * Sent to the server as the "point" parameter by the first getUserPostWithSize. The
     * constructor starts it at 0.
     */
    @Getter
    @Setter
    private int prefId;              //お気に入り地域
    @Getter
    @Setter
    private int fontSize;
    /**
     * Not persisted by Realm, so every new instance starts false from the constructor. It can be
     * set through the Lombok accessors or through changeMenuEditSettings and setMenuEditSettings.
     */
    @Ignore
    @Getter
    @Setter
    private boolean bEditMenuSettings;

    //ローカルのお気に入りカテゴリー
    @Ignore
    @Setter
    private ArrayList<String> mMyCategorys;

    /**
     * This and the next two strings are persisted as plain text. The class itself never reads or
     * parses them beyond toString, equals and hashCode.
     */
    @Getter
    @Setter
    private String locoData;

    @Getter
    @Setter
    private String rankData;    //ランク部分のStringデータ
    @Getter
    @Setter
    private String readData;    //既読記事のデータ
    /**
     * Persisted timestamp with only Lombok accessors here; no logic in this class reads it.
     */
    @Getter
    @Setter
    private Date dPackageLastDate;  //パッケージデータの最終取得時間

    @Getter
    @Setter
    private String sPackageLastVersion;//パッケージデータの最終バージョン
    @Getter
    @Setter
    private String sCategoryLastVersion;//カテゴリーデータの最終バージョン
    @Getter
    @Setter
    private Date LastBrowseDate;  //最終閲覧日

    /**
     * Has no Lombok setter. The only way shown to assign it is setSessionExpire(String), which
     * parses a timestamp string.
     */
    @Getter
    private Date sessionExpire;//セッションの有効期限

    /**
     * The shared object returned by getInstance. It is volatile so a write made on one thread is
     * seen by reads on others.
     */
    private static volatile User instance = null;

    //IDが無料ユーザーのものなら、true
    public boolean isFreeUser() {

        // The constant goes on the left of equals, so a null stored id gives false instead of
        // throwing. The debug line then logs this object's own userId, which can differ from the
        // id that was compared.
        if (User.sFreeNorbeZaId.equals(UserDao.getInstance().getUserId())) {
            DebugLog.debug("User: ", "isFreeUser TRUE:" + getUserId());
            return true;
        }
        return false;
    }

    /**
     * Returns the cached instance once it exists. Otherwise it builds a plain new User with the
     * constructor defaults, not one loaded from Realm, and caches it for later calls.
     */
    public static User getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        instance = new User();
        return instance;

    }

    /**
     * Sets the notification flag, favourite area id and menu-edit flag to their starting values.
     * All other fields stay null, 0 or false.
     */
    public User () {
        gcmNotify = 0;
        prefId = 0;
        bEditMenuSettings = false;
    }

    //POST送信用の共通パラメータ配列を生成
    public String[] getUserPostWithSize(final int size) {

        // The caller's size is the number of extra slots it will fill from index 8 on. For
        // example, size 4 gives a 12-entry array whose slots 8 to 11 are left null for the caller.
        String[] arr = new String[size + iPostDefaultSize];
        arr[0] = "user_id";
        // The values come from the user stored through UserDao, not from this object's fields.
        arr[1] = UserDao.getInstance().getUserId();
        arr[2] = "token_id";
        arr[3] = UserDao.getInstance().getToken();
        arr[4] = "point";
        arr[5] = String.valueOf(UserDao.getInstance().getPrefId());
        arr[6] = "type";
        // An app status of 1 sends "sp"; any other value sends "tb".
        arr[7] = BaseApp.getInstance().getAppStatus() == 1 ? "sp" : "tb";
        return arr;
    }

    /**
     * Same layout as the overload above, but the caller supplies the id, token and area id. prefId
     * is passed as a string and goes into the array unchanged.
     */
    public String[] getUserPostWithSize(final int size,String userId, String token, String prefId) {

        // With size 0 the array holds only the eight fixed entries.
        String[] arr = new String[size + iPostDefaultSize];
        arr[0] = "user_id";
        arr[1] = userId;
        arr[2] = "token_id";
        arr[3] = token;
        arr[4] = "point";
        arr[5] = prefId;
        arr[6] = "type";
        arr[7] = BaseApp.getInstance().getAppStatus() == 1 ? "sp" : "tb";
        return arr;
    }

    /**
     * Returns the cached list as it stands, possibly null, and never loads it. toString, equals
     * and hashCode use this getter so they do not trigger the Realm lookup in getMyCategorys.
     */
    public ArrayList<String> getMMyCategorys() {
        return mMyCategorys;
    }

    /**
     * Returns the cached list if there is one. Otherwise it builds the list from the stored user's
     * three select ids and caches it, so later changes in Realm show only after the cache is
     * reset, for example with setMyCategorys(null).
     */
    public ArrayList<String> getMyCategorys() {

        if(mMyCategorys != null)
            return mMyCategorys;

        // getRealmUser must return a user here, because the getters below are called on it with no
        // null check.
        User user = UserDao.getInstance().getRealmUser();

        ArrayList<String> list = new ArrayList<>();

        // A null or empty id becomes "0", so a freshly built list always has exactly three
        // entries. For example, selectId1 "5", selectId2 null and selectId3 "" give ["5", "0",
        // "0"].
        if(user.getSelectId1() != null && !user.getSelectId1().equals("") )
            list.add(user.getSelectId1());
        else
            list.add("0");

        if(user.getSelectId2() != null && !user.getSelectId2().equals("") )
            list.add(user.getSelectId2());
        else
            list.add("0");

        if(user.getSelectId3() != null && !user.getSelectId3().equals("") )
            list.add(user.getSelectId3());
        else
            list.add("0");

        // Storing the list through the setter makes later calls return this same list object, so
        // putMyCategory edits change what getMyCategorys returns.
        this.setMyCategorys(list);

        return mMyCategorys;
    }

    public void setMyCategorys(ArrayList<String> mMyCategorys) {
        this.mMyCategorys = mMyCategorys;
    }

    /**
     * Appends an id and keeps the first two entries in place. Starting from null the list becomes
     * [id]. A full list [a, b, c] with d added becomes [a, b, d].
     */
    public void putMyCategory(String id){

        if(mMyCategorys == null)
            mMyCategorys = new ArrayList<>();

        // Only one entry is removed per call. A list that somehow holds four entries [a, b, c, x]
        // would become [a, b, x, d].
        if(mMyCategorys.size() > 2)
            mMyCategorys.remove(2);

        mMyCategorys.add(id);
    }

    /**
     * Only ever sets the flag to true; setMenuEditSettings can clear it.
     */
    public void changeMenuEditSettings(){

        bEditMenuSettings = true;
    }

    /**
     * Reads the same field as the Lombok getter isBEditMenuSettings, which equals, hashCode and
     * toString use.
     */
    public boolean IsMenuEditSettings(){return bEditMenuSettings;}
    public void setMenuEditSettings(boolean edit){
        bEditMenuSettings = edit;
    }

    /**
     * Written by hand because the field carries no Lombok annotations. toString, equals and
     * hashCode call it.
     */
    public String getGcmFlg(){
        return gcmFlg;
    }


    public void setGcmFlg(String flg){this.gcmFlg = flg;}

    //yyyyMMddhhmmss形式の文字列から有効期限を設定（解析できなければ変更しない）
    public void setSessionExpire(String expire) {
        // The pattern uses HH, a 24-hour hour, and parses in the device's default time zone.
        // SimpleDateFormat is lenient by default, so an out-of-range field such as minute 61 rolls
        // over into the next hour instead of failing.
        Date date;
        try {
            // A new formatter is created on each call, so no formatter state is shared between
            // calls.
            date = new SimpleDateFormat("yyyyMMddHHmmss").parse(expire);
        } catch (ParseException e) {
            // On a parse failure the stack trace is printed and sessionExpire keeps its previous
            // value, which may still be null.
            e.printStackTrace();
            return;
        }
        // The field is assigned only after a successful parse.
        sessionExpire = date;
    }

    //有効期限のチェック（期限内ならtrue）
    public boolean isExpired() {
        // The log shows the expiry stored through UserDao, but the checks below use this object's
        // own lastBrowseDate and sessionExpire fields.
        DebugLog.debug(DebugLog.getCallerLocation(), "**** isExpired ****"+UserDao.getInstance().getSessionExpire());

        //各初期チェック(セッションにすべてNULLが取得できていなければチェックする
        if(getLastBrowseDate() == null) {
            // A missing last-browse date alone makes the result false, before the expiry is looked
            // at.
            DebugLog.debug(DebugLog.getCallerLocation(), "[isExpired] getLastBrowseDate is null");
            return false;
        } else if(getSessionExpire() == null) {
            DebugLog.debug(DebugLog.getCallerLocation(), "[getSessionExpire] getLastBrowseDate is null");
            // A missing expiry, for example after every setSessionExpire call failed to parse,
            // also gives false.
            return false;
        } else {
            DebugLog.debug(DebugLog.getCallerLocation(), "[getSessionExpire] getLastBrowseDate is "+getSessionExpire().getTime());
            //期限切れに関して判定
            long utsTMilli = getSessionExpire().getTime();
            // Both values are milliseconds since the epoch, so time zones do not affect the
            // comparison.
            long utnTMilli = new Date().getTime();
            // The comparison is strict: if the current millisecond equals the expiry, the session
            // still counts as valid.
            if(utnTMilli > utsTMilli) {
                DebugLog.debug(DebugLog.getCallerLocation(), "[getSessionExpire] 期限切れ");
                return false;
            }
        }
        // True only when both dates are set and the current time has not passed the expiry.
        return true;
    }


    /**
     * Lists every field, including the token and session values. It reads the category list
     * through getMMyCategorys so that printing never starts a Realm lookup.
     */
    public String toString() {
        return "User(sId=" + this.getSId() + ", token=" + this.getToken() + ", tex=" + this.getTex() + ", uId=" + this.getUId() + ", userId=" + this.getUserId() + ", birthDay=" + this.getBirthDay() + ", pref=" + this.getPref() + ", city=" + this.getCity() + ", town=" + this.getTown() + ", point1Pref=" + this.getPoint1Pref() + ", point1City=" + this.getPoint1City() + ", point1Town=" + this.getPoint1Town() + ", point2Pref=" + this.getPoint2Pref() + ", point2City=" + this.getPoint2City() + ", point2Town=" + this.getPoint2Town() + ", bloodType=" + this.getBloodType() + ", selectId1=" + this.getSelectId1() + ", selectId2=" + this.getSelectId2() + ", selectId3=" + this.getSelectId3() + ", gcmFlg=" + this.getGcmFlg() + ", adderSelected=" + this.getAdderSelected() + ", user_kind=" + this.getUser_kind() + ", gcmNotify=" + this.getGcmNotify() + ", isAutoLogin=" + this.isAutoLogin() + ", articleLink=" + this.getArticleLink() + ", imageLink=" + this.getImageLink() + ", breakingLink=" + this.getBreakingLink() + ", categoryLink=" + this.getCategoryLink() + ", gcmLink=" + this.getGcmLink() + ", settingsLink=" + this.getSettingsLink() + ", termsLink=" + this.getTermsLink() + ", creditLink=" + this.getCreditLink() + ", relationLink=" + this.getRelationLink() + ", pref1=" + this.getPref1() + ", pref2=" + this.getPref2() + ", pref3=" + this.getPref3() + ", prefId=" + this.getPrefId() + ", fontSize=" + this.getFontSize() + ", bEditMenuSettings=" + this.isBEditMenuSettings() + ", mMyCategorys=" + this.getMMyCategorys() + ", locoData=" + this.getLocoData() + ", rankData=" + this.getRankData() + ", readData=" + this.getReadData() + ", dPackageLastDate=" + this.getDPackageLastDate() + ", sPackageLastVersion=" + this.getSPackageLastVersion() + ", sCategoryLastVersion=" + this.getSCategoryLastVersion() + ", LastBrowseDate=" + this.getLastBrowseDate() + ", sessionExpire=" + this.getSessionExpire() + ")";
    }

    /**
     * equals calls this on the other object, so a subclass that overrides it to reject User keeps
     * equality symmetric.
     */
    protected boolean canEqual(Object other) {
        return other instanceof User;
    }

    /**
     * Compares the primitive fields first, then every object field with a null-safe check in which
     * two nulls count as equal. The in-memory fields gcmFlg, mMyCategorys and bEditMenuSettings
     * take part, so two copies of the same stored row can compare unequal.
     */
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof User)) return false;
        User other = (User) o;
        // The instanceof check above only tests that o is a User. This call also lets the other
        // side's class refuse the comparison.
        if (!other.canEqual((Object) this)) return false;
        if (this.getUser_kind() != other.getUser_kind()) return false;
        if (this.getGcmNotify() != other.getGcmNotify()) return false;
        if (this.isAutoLogin() != other.isAutoLogin()) return false;
        if (this.getPrefId() != other.getPrefId()) return false;
        if (this.getFontSize() != other.getFontSize()) return false;
        if (this.isBEditMenuSettings() != other.isBEditMenuSettings()) return false;
        Object this$sId = this.getSId();
        Object other$sId = other.getSId();
        if (this$sId == null ? other$sId != null : !this$sId.equals(other$sId)) return false;
        Object this$token = this.getToken();
        Object other$token = other.getToken();
        if (this$token == null ? other$token != null : !this$token.equals(other$token))
            return false;
        Object this$tex = this.getTex();
        Object other$tex = other.getTex();
        if (this$tex == null ? other$tex != null : !this$tex.equals(other$tex)) return false;
        Object this$uId = this.getUId();
        Object other$uId = other.getUId();
        if (this$uId == null ? other$uId != null : !this$uId.equals(other$uId)) return false;
        Object this$userId = this.getUserId();
        Object other$userId = other.getUserId();
        if (this$userId == null ? other$userId != null : !this$userId.equals(other$userId))
            return false;
        Object this$birthDay = this.getBirthDay();
        Object other$birthDay = other.getBirthDay();
        if (this$birthDay == null ? other$birthDay != null : !this$birthDay.equals(other$birthDay))
            return false;
        Object this$pref = this.getPref();
        Object other$pref = other.getPref();
        if (this$pref == null ? other$pref != null : !this$pref.equals(other$pref)) return false;
        Object this$city = this.getCity();
        Object other$city = other.getCity();
        if (this$city == null ? other$city != null : !this$city.equals(other$city)) return false;
        Object this$town = this.getTown();
        Object other$town = other.getTown();
        if (this$town == null ? other$town != null : !this$town.equals(other$town)) return false;
        Object this$point1Pref = this.getPoint1Pref();
        Object other$point1Pref = other.getPoint1Pref();
        if (this$point1Pref == null ? other$point1Pref != null : !this$point1Pref.equals(other$point1Pref))
            return false;
        Object this$point1City = this.getPoint1City();
        Object other$point1City = other.getPoint1City();
        if (this$point1City == null ? other$point1City != null : !this$point1City.equals(other$point1City))
            return false;
        Object this$point1Town = this.getPoint1Town();
        Object other$point1Town = other.getPoint1Town();
        if (this$point1Town == null ? other$point1Town != null : !this$point1Town.equals(other$point1Town))
            return false;
        Object this$point2Pref = this.getPoint2Pref();
        Object other$point2Pref = other.getPoint2Pref();
        if (this$point2Pref == null ? other$point2Pref != null : !this$point2Pref.equals(other$point2Pref))
            return false;
        Object this$point2City = this.getPoint2City();
        Object other$point2City = other.getPoint2City();
        if (this$point2City == null ? other$point2City != null : !this$point2City.equals(other$point2City))
            return false;
        Object this$point2Town = this.getPoint2Town();
        Object other$point2Town = other.getPoint2Town();
        if (this$point2Town == null ? other$point2Town != null : !this$point2Town.equals(other$point2Town))
            return false;
        Object this$bloodType = this.getBloodType();
        Object other$bloodType = other.getBloodType();
        if (this$bloodType == null ? other$bloodType != null : !this$bloodType.equals(other$bloodType))
            return false;
        Object this$selectId1 = this.getSelectId1();
        Object other$selectId1 = other.getSelectId1();
        if (this$selectId1 == null ? other$selectId1 != null : !this$selectId1.equals(other$selectId1))
            return false;
        Object this$selectId2 = this.getSelectId2();
        Object other$selectId2 = other.getSelectId2();
        if (this$selectId2 == null ? other$selectId2 != null : !this$selectId2.equals(other$selectId2))
            return false;
        Object this$selectId3 = this.getSelectId3();
        Object other$selectId3 = other.getSelectId3();
        if (this$selectId3 == null ? other$selectId3 != null : !this$selectId3.equals(other$selectId3))
            return false;
        Object this$gcmFlg = this.getGcmFlg();
        Object other$gcmFlg = other.getGcmFlg();
        if (this$gcmFlg == null ? other$gcmFlg != null : !this$gcmFlg.equals(other$gcmFlg))
            return false;
        Object this$adderSelected = this.getAdderSelected();
        Object other$adderSelected = other.getAdderSelected();
        if (this$adderSelected == null ? other$adderSelected != null : !this$adderSelected.equals(other$adderSelected))
            return false;
        Object this$articleLink = this.getArticleLink();
        Object other$articleLink = other.getArticleLink();
        if (this$articleLink == null ? other$articleLink != null : !this$articleLink.equals(other$articleLink))
            return false;
        Object this$imageLink = this.getImageLink();
        Object other$imageLink = other.getImageLink();
        if (this$imageLink == null ? other$imageLink != null : !this$imageLink.equals(other$imageLink))
            return false;
        Object this$breakingLink = this.getBreakingLink();
        Object other$breakingLink = other.getBreakingLink();
        if (this$breakingLink == null ? other$breakingLink != null : !this$breakingLink.equals(other$breakingLink))
            return false;
        Object this$categoryLink = this.getCategoryLink();
        Object other$categoryLink = other.getCategoryLink();
        if (this$categoryLink == null ? other$categoryLink != null : !this$categoryLink.equals(other$categoryLink))
            return false;
        Object this$gcmLink = this.getGcmLink();
        Object other$gcmLink = other.getGcmLink();
        if (this$gcmLink == null ? other$gcmLink != null : !this$gcmLink.equals(other$gcmLink))
            return false;
        Object this$settingsLink = this.getSettingsLink();
        Object other$settingsLink = other.getSettingsLink();
        if (this$settingsLink == null ? other$settingsLink != null : !this$settingsLink.equals(other$settingsLink))
            return false;
        Object this$termsLink = this.getTermsLink();
        Object other$termsLink = other.getTermsLink();
        if (this$termsLink == null ? other$termsLink != null : !this$termsLink.equals(other$termsLink))
            return false;
        Object this$creditLink = this.getCreditLink();
        Object other$creditLink = other.getCreditLink();
        if (this$creditLink == null ? other$creditLink != null : !this$creditLink.equals(other$creditLink))
            return false;
        Object this$relationLink = this.getRelationLink();
        Object other$relationLink = other.getRelationLink();
        if (this$relationLink == null ? other$relationLink != null : !this$relationLink.equals(other$relationLink))
            return false;
        Object this$pref1 = this.getPref1();
        Object other$pref1 = other.getPref1();
        if (this$pref1 == null ? other$pref1 != null : !this$pref1.equals(other$pref1))
            return false;
        Object this$pref2 = this.getPref2();
        Object other$pref2 = other.getPref2();
        if (this$pref2 == null ? other$pref2 != null : !this$pref2.equals(other$pref2))
            return false;
        Object this$pref3 = this.getPref3();
        Object other$pref3 = other.getPref3();
        if (this$pref3 == null ? other$pref3 != null : !this$pref3.equals(other$pref3))
            return false;
        // ArrayList equality compares elements in order, so ["1", "2", "0"] and ["2", "1", "0"]
        // are not equal.
        Object this$mMyCategorys = this.getMMyCategorys();
        Object other$mMyCategorys = other.getMMyCategorys();
        if (this$mMyCategorys == null ? other$mMyCategorys != null : !this$mMyCategorys.equals(other$mMyCategorys))
            return false;
        Object this$locoData = this.getLocoData();
        Object other$locoData = other.getLocoData();
        if (this$locoData == null ? other$locoData != null : !this$locoData.equals(other$locoData))
            return false;
        Object this$rankData = this.getRankData();
        Object other$rankData = other.getRankData();
        if (this$rankData == null ? other$rankData != null : !this$rankData.equals(other$rankData))
            return false;
        Object this$readData = this.getReadData();
        Object other$readData = other.getReadData();
        if (this$readData == null ? other$readData != null : !this$readData.equals(other$readData))
            return false;
        Object this$dPackageLastDate = this.getDPackageLastDate();
        Object other$dPackageLastDate = other.getDPackageLastDate();
        if (this$dPackageLastDate == null ? other$dPackageLastDate != null : !this$dPackageLastDate.equals(other$dPackageLastDate))
            return false;
        Object this$sPackageLastVersion = this.getSPackageLastVersion();
        Object other$sPackageLastVersion = other.getSPackageLastVersion();
        if (this$sPackageLastVersion == null ? other$sPackageLastVersion != null : !this$sPackageLastVersion.equals(other$sPackageLastVersion))
            return false;
        Object this$sCategoryLastVersion = this.getSCategoryLastVersion();
        Object other$sCategoryLastVersion = other.getSCategoryLastVersion();
        if (this$sCategoryLastVersion == null ? other$sCategoryLastVersion != null : !this$sCategoryLastVersion.equals(other$sCategoryLastVersion))
            return false;
        Object this$LastBrowseDate = this.getLastBrowseDate();
        Object other$LastBrowseDate = other.getLastBrowseDate();
        if (this$LastBrowseDate == null ? other$LastBrowseDate != null : !this$LastBrowseDate.equals(other$LastBrowseDate))
            return false;
        Object this$sessionExpire = this.getSessionExpire();
        Object other$sessionExpire = other.getSessionExpire();
        if (this$sessionExpire == null ? other$sessionExpire != null : !this$sessionExpire.equals(other$sessionExpire))
            return false;
        return true;
    }

    /**
     * Uses the same fields in the same order as equals, so equal objects always get equal hash
     * codes. Arithmetic wraps silently on int overflow.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // For example, user_kind 2 gives 1 * 59 + 2 = 61, and gcmNotify 0 then gives 61 * 59 + 0 =
        // 3599.
        result = result * PRIME + this.getUser_kind();
        result = result * PRIME + this.getGcmNotify();
        // True adds 79 and false adds 97, so the two boolean states lead to different hashes.
        result = result * PRIME + (this.isAutoLogin() ? 79 : 97);
        result = result * PRIME + this.getPrefId();
        result = result * PRIME + this.getFontSize();
        result = result * PRIME + (this.isBEditMenuSettings() ? 79 : 97);
        Object $sId = this.getSId();
        // A null field adds 43, so a null field and one whose hashCode happens to be 43 add the
        // same amount.
        result = result * PRIME + ($sId == null ? 43 : $sId.hashCode());
        Object $token = this.getToken();
        result = result * PRIME + ($token == null ? 43 : $token.hashCode());
        Object $tex = this.getTex();
        result = result * PRIME + ($tex == null ? 43 : $tex.hashCode());
        Object $uId = this.getUId();
        result = result * PRIME + ($uId == null ? 43 : $uId.hashCode());
        Object $userId = this.getUserId();
        result = result * PRIME + ($userId == null ? 43 : $userId.hashCode());
        Object $birthDay = this.getBirthDay();
        result = result * PRIME + ($birthDay == null ? 43 : $birthDay.hashCode());
        Object $pref = this.getPref();
        result = result * PRIME + ($pref == null ? 43 : $pref.hashCode());
        Object $city = this.getCity();
        result = result * PRIME + ($city == null ? 43 : $city.hashCode());
        Object $town = this.getTown();
        result = result * PRIME + ($town == null ? 43 : $town.hashCode());
        Object $point1Pref = this.getPoint1Pref();
        result = result * PRIME + ($point1Pref == null ? 43 : $point1Pref.hashCode());
        Object $point1City = this.getPoint1City();
        result = result * PRIME + ($point1City == null ? 43 : $point1City.hashCode());
        Object $point1Town = this.getPoint1Town();
        result = result * PRIME + ($point1Town == null ? 43 : $point1Town.hashCode());
        Object $point2Pref = this.getPoint2Pref();
        result = result * PRIME + ($point2Pref == null ? 43 : $point2Pref.hashCode());
        Object $point2City = this.getPoint2City();
        result = result * PRIME + ($point2City == null ? 43 : $point2City.hashCode());
        Object $point2Town = this.getPoint2Town();
        result = result * PRIME + ($point2Town == null ? 43 : $point2Town.hashCode());
        Object $bloodType = this.getBloodType();
        result = result * PRIME + ($bloodType == null ? 43 : $bloodType.hashCode());
        Object $selectId1 = this.getSelectId1();
        result = result * PRIME + ($selectId1 == null ? 43 : $selectId1.hashCode());
        Object $selectId2 = this.getSelectId2();
        result = result * PRIME + ($selectId2 == null ? 43 : $selectId2.hashCode());
        Object $selectId3 = this.getSelectId3();
        result = result * PRIME + ($selectId3 == null ? 43 : $selectId3.hashCode());
        Object $gcmFlg = this.getGcmFlg();
        result = result * PRIME + ($gcmFlg == null ? 43 : $gcmFlg.hashCode());
        Object $adderSelected = this.getAdderSelected();
        result = result * PRIME + ($adderSelected == null ? 43 : $adderSelected.hashCode());
        Object $articleLink = this.getArticleLink();
        result = result * PRIME + ($articleLink == null ? 43 : $articleLink.hashCode());
        Object $imageLink = this.getImageLink();
        result = result * PRIME + ($imageLink == null ? 43 : $imageLink.hashCode());
        Object $breakingLink = this.getBreakingLink();
        result = result * PRIME + ($breakingLink == null ? 43 : $breakingLink.hashCode());
        Object $categoryLink = this.getCategoryLink();
        result = result * PRIME + ($categoryLink == null ? 43 : $categoryLink.hashCode());
        Object $gcmLink = this.getGcmLink();
        result = result * PRIME + ($gcmLink == null ? 43 : $gcmLink.hashCode());
        Object $settingsLink = this.getSettingsLink();
        result = result * PRIME + ($settingsLink == null ? 43 : $settingsLink.hashCode());
        Object $termsLink = this.getTermsLink();
        result = result * PRIME + ($termsLink == null ? 43 : $termsLink.hashCode());
        Object $creditLink = this.getCreditLink();
        result = result * PRIME + ($creditLink == null ? 43 : $creditLink.hashCode());
        Object $relationLink = this.getRelationLink();
        result = result * PRIME + ($relationLink == null ? 43 : $relationLink.hashCode());
        Object $pref1 = this.getPref1();
        result = result * PRIME + ($pref1 == null ? 43 : $pref1.hashCode());
        Object $pref2 = this.getPref2();
        result = result * PRIME + ($pref2 == null ? 43 : $pref2.hashCode());
        Object $pref3 = this.getPref3();
        result = result * PRIME + ($pref3 == null ? 43 : $pref3.hashCode());
        Object $mMyCategorys = this.getMMyCategorys();
        // The list's hash depends on its elements in order, so adding a category through
        // putMyCategory changes the hash of a User already held in a hash-based collection.
        result = result * PRIME + ($mMyCategorys == null ? 43 : $mMyCategorys.hashCode());
        Object $locoData = this.getLocoData();
        result = result * PRIME + ($locoData == null ? 43 : $locoData.hashCode());
        Object $rankData = this.getRankData();
        result = result * PRIME + ($rankData == null ? 43 : $rankData.hashCode());
        Object $readData = this.getReadData();
        result = result * PRIME + ($readData == null ? 43 : $readData.hashCode());
        Object $dPackageLastDate = this.getDPackageLastDate();
        result = result * PRIME + ($dPackageLastDate == null ? 43 : $dPackageLastDate.hashCode());
        Object $sPackageLastVersion = this.getSPackageLastVersion();
        result = result * PRIME + ($sPackageLastVersion == null ? 43 : $sPackageLastVersion.hashCode());
        Object $sCategoryLastVersion = this.getSCategoryLastVersion();
        result = result * PRIME + ($sCategoryLastVersion == null ? 43 : $sCategoryLastVersion.hashCode());
        Object $LastBrowseDate = this.getLastBrowseDate();
        result = result * PRIME + ($LastBrowseDate == null ? 43 : $LastBrowseDate.hashCode());
        Object $sessionExpire = this.getSessionExpire();
        result = result * PRIME + ($sessionExpire == null ? 43 : $sessionExpire.hashCode());
        return result;
    }
}
