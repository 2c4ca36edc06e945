/*
 * Shared constants for the whole app, held in static fields with no methods: numeric codes,
 * activity request codes, bit masks, string keys for bundles, intents and preferences, plan and
 * purchase code tables, tenant IDs and category codes. APP_SERVER_ENV and DEVICE_IDENTIFIER are
 * computed from BaseApp.getInstance() and AppPreferences.getInstance() when the class is first
 * initialised, so their values depend on when AppConstants is first touched. Some public fields
 * are not final, and some final fields refer to mutable maps or arrays, so any class can change
 * those values at run time.
 */
package jp.norbeza.smartphone.fukuishimbun.constant;

import java.util.HashMap;
import java.util.Map;

import jp.norbeza.smartphone.fukuishimbun.BaseApp;
import jp.norbeza.smartphone.fukuishimbun.utils.AppPreferences;

public class AppConstants {

    /**
     * Evaluated once during class initialisation, so a base URL changed later in BaseApp is not
     * reflected here; code that needs the current value has to ask BaseApp.
     */
    public static final String APP_SERVER_ENV = BaseApp.getInstance().getBaseUrl();

    /**
     * Not final, so any class may reassign these links, and later reads see the new value.
     */
    public static String DYNAMIC_LINK_PRIMARY = "https://links-primary.example";
    public static String DYNAMIC_LINK_SECONDARY = "https://links-secondary.example";
    public static String APP_STORE_URL = "https://apps.apple.com/jp/app/idAPP_STORE_ID";

    /**
     * Many names share one value: CODE_0 to CODE_0_ALT3 are all 0, and CODE_1 to CODE_1_ALT6 are
     * all 1. An int carries no name, so a receiver cannot tell which was meant, and two names with
     * equal values cannot both be case labels in one switch.
     */
    public static final int CODE_0 = 0;
    public static final int CODE_0_ALT = 0;
    public static final int CODE_0_ALT2 = 0;
    public static final int CODE_0_ALT3 = 0;
    public static final int CODE_1 = 1;
    public static final int CODE_1_ALT = 1;
    public static final int CODE_1_ALT2 = 1;
    public static final int CODE_1_ALT3 = 1;
    public static final int CODE_1_ALT4 = 1;
    public static final int CODE_1_ALT5 = 1;
    public static final int CODE_1_ALT6 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_2_ALT = 2;
    public static final int CODE_2_ALT2 = 2;
    public static final int CODE_2_ALT3 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_3_ALT = 3;
    public static final int CODE_3_ALT2 = 3;
    public static final int CODE_3_ALT3 = 3;
    public static final int CODE_3_ALT4 = 3;

    public static final int CODE_4 = 4;
    public static final int CODE_4_ALT = 4;
    public static final int CODE_4_ALT2 = 4;
    public static final int CODE_5 = 5;
    public static final int CODE_6 = 6;
    public static final int CODE_6_ALT = 6;
    public static final int CODE_7 = 7;
    public static final int CODE_7_ALT = 7;
    public static final int CODE_8 = 8;
    public static final int CODE_9 = 9;
    public static final int CODE_9_ALT = 9;
    public static final int CODE_9_ALT2 = 9;
    public static final int CODE_10 = 10;
    public static final int CODE_10001 = 10001;
    public static final int CODE_11 = 11;
    public static final int CODE_11_ALT = 11;
    public static final int CODE_11_ALT2 = 11;
    public static final int CODE_12 = 12;
    public static final int CODE_12_ALT = 12;
    public static final int CODE_12_ALT2 = 12;
    public static final int CODE_13 = 13;
    public static final int CODE_13_ALT = 13;
    public static final int CODE_13_ALT2 = 13;
    public static final int CODE_14 = 14;
    public static final int CODE_14_ALT = 14;
    public static final int CODE_14_ALT2 = 14;
    public static final int CODE_14_ALT3 = 14;

    public static final int CODE_15 = 15;
    public static final int CODE_15_ALT = 15;
    public static final int CODE_16 = 16;
    public static final int CODE_16_ALT = 16;
    public static final int CODE_16_ALT2 = 16;
    public static final int CODE_16_ALT3 = 16;
    public static final int CODE_17 = 17;
    public static final int CODE_17_ALT = 17;
    public static final int CODE_18 = 18;
    public static final int CODE_18_ALT2 = 18;
    public static final int CODE_18_ALT = 18;
    public static final int CODE_19 = 19;
    public static final int CODE_20 = 20;
    public static final int CODE_20_ALT = 20;
    public static final int CODE_21 = 21;
    public static final int CODE_22 = 22;
    public static final int CODE_91 = 91;
    public static final int CODE_90 = 90;
    public static final int CODE_92 = 92;
    public static final int CODE_93 = 93;
    public static final int CODE_94 = 94;
    public static final int CODE_96 = 96;
    public static final int CODE_99_ALT = 99;
    public static final int CODE_99 = 99;
    public static final int CODE_100 = 100;
    public static final int CODE_100_ALT = 100;
    public static final int CODE_200 = 200;
    public static final int CODE_300 = 300;
    public static final int CODE_400 = 400;
    public static final int CODE_1000 = 1000;
    public static final int CODE_1000_ALT = 1000;

    /**
     * One-bit masks for bits 29 to 31: combine them with |, e.g. FLAG_BIT_29 | FLAG_BIT_30 ==
     * 0x60000000, and test one with (x & FLAG_BIT_30) != 0.
     */
    public static final int FLAG_BIT_29 = 0x20000000;
    public static final int FLAG_BIT_30 = 0x40000000;
    /**
     * Bit 31 is the int sign bit, so this equals Integer.MIN_VALUE, -2147483648; a > 0 test on it
     * fails, while & ... != 0 works.
     */
    public static final int FLAG_BIT_31 = 0x80000000;


    /**
     * Digits held as strings, so compare them with equals: a string built at run time, e.g. by
     * Integer.toString(1), need not be the same object as this literal.
     */
    public static final String VALUE_1 = "1";
    public static final String VALUE_2 = "2";
    public static final String VALUE_3 = "3";
    public static final String VALUE_4 = "4";


    public static final int LEVEL_ZERO = 0;
    public static final int LEVEL_ONE = 1;
    public static final int LEVEL_TWO = 2;
    public static final int LEVEL_THREE = 3;

    public static final int OPTION_ONE = 1;
    public static final int OPTION_TWO = 2;

    public static final int MODE_STANDARD = 0;

    public static final int SORT_MODE_ONE = 1;

    //request constants
    public static final int REQUEST_TIMEOUT_MS = 300000;


    public static final int SHARE_TYPE_ONE = 1;

    //Request Code
    public static final int REQUEST_CODE_BASE = 0xf100;
    /**
     * Each code is REQUEST_CODE_BASE (0xf100, or 61696) plus an offset: RESTORE 61697, PURCHASE
     * 61698, CONSUME 61699, LOGIN 61701, LOGOUT 61702, SETTINGS 61703. androidx fragments accept
     * only request codes within the low 16 bits, so offsets must stay at or below 0xeff to keep
     * the sum at or under 0xffff.
     */
    public static final int REQUEST_CODE_RESTORE = REQUEST_CODE_BASE + CODE_1_ALT;
    public static final int REQUEST_CODE_PURCHASE = REQUEST_CODE_BASE + CODE_2_ALT;
    public static final int REQUEST_CODE_CONSUME = REQUEST_CODE_BASE + CODE_3_ALT;
    public static final int REQUEST_CODE_LOGIN = REQUEST_CODE_BASE + CODE_5;
    public static final int REQUEST_CODE_LOGOUT = REQUEST_CODE_BASE + CODE_6;
    public static final int REQUEST_CODE_SETTINGS = REQUEST_CODE_BASE + CODE_7;

    /**
     * A separate block, 0x0F02 to 0x0F05 (3842 to 3845). It cannot collide with the 61697 to 61703
     * range above, so one result handler can switch on both sets.
     */
    public static final int REQUEST_CODE_PERMISSION = 0x0F02;
    public static final int REQUEST_CODE_PERMISSION_EXTRA = 0x0F03;
    public static final int REQUEST_CODE_DOWNLOAD = 0x0F04;
    public static final int REQUEST_CODE_STORAGE = 0x0F05;


    /**
     * Matched by their text, not their names: FLASH_NEWS_TYPE is the string FLASHNEWS with no
     * underscore, while FLASH_NEWS_DOWNLOAD_TYPE keeps one before DOWNLOAD.
     */
    public static final String PHOTO_TYPE = "PHOTO";
    public static final String THUMBNAIL_TYPE = "THUMBNAIL";
    public static final String ARTICLE_TYPE = "ARTICLE";
    public static final String NEWS_TYPE = "NEWS";
    public static final String CATEGORY_TYPE = "CATEGORY";
    public static final String FLASH_NEWS_TYPE = "FLASHNEWS";
    public static final String FLASH_NEWS_DOWNLOAD_TYPE = "FLASHNEWS_DOWNLOAD";
    public static final String FUKUI_SHIMEN_DOWNLOAD_TYPE = "FUKUI_SHIMEN_DOWNLOAD";
    public static final String FUKUI_FU_DOWNLOAD_TYPE = "FUKUI_FU_DOWNLOAD";

    //View Constants
    public static final int INDEX_ZERO = 0;
    public static final int INDEX_ONE = 1;
    public static final int INDEX_TWO = 2;
    public static final int INDEX_THREE = 3;
    public static final int PAGE_LIST_LIMIT = 50;

    /**
     * At -1 this lies below every index from INDEX_ZERO up, so it cannot be mistaken for a valid
     * position.
     */
    public static final int NO_RESULT = -1;
    //Slideshow Item keys
    public static final String SLIDESHOW_TITLE_KEY = "title_slideshow";
    public static final String SLIDESHOW_ID_KEY = "id_slideshow";
    public static final String SLIDE_THUMBNAIL_KEY = "SlideThumbnail";
    public static final String LOGIN_INPUT_USERNAME_KEY = "LOGIN_INPUT_USERNAME";
    public static final String LOGIN_INPUT_PASSWORD_KEY = "LOGIN_INPUT_PASSWORD";
    public static final String LOGIN_INPUT_AUTOLOGIN_KEY = "LOGIN_INPUT_AUTOLOGIN";
    public static final String RESPONSE_CODE_KEY = "RESPONSE_CODE";
    public static final String DETAILS_LIST_KEY = "DETAILS_LIST";

    //Category related constants
    public static final String CATEGORY_ID_KEY = "category_id";
    public static final String CATEGORY_NAME_KEY = "category_name";
    public static final String SHIMEN_CATEGORY_ID_KEY = "shimen_category_id";
    public static final String IS_TOP_CATEGORY_KEY = "IS_TOP_CATEGORY";
    public static final String NEWS_ID_KEY = "news_id";
    public static final String PAGE_NUMBER_KEY = "page_number";
    /**
     * Unlike their neighbours, these two keys are not final. If one is reassigned between a put
     * and a later get, the get looks under the new text and misses the stored entry.
     */
    public static String DEMO_NEWS_KEY = "demo_news";
    public static String FLASH_NEWS_KEY = "FLASH_NEWS";
    public static final String LOGOUT_KEY = "LOGOUT";
    public static final String LOGOUT_FLASH_LIST_KEY = "LogoutforFlashListView";
    public static final String FLASH_NEWS_OPEN_KEY = "FLASHNEWS_OPEN";

    public static final String USER_ID_KEY = "NorbeZaUserID";

    /**
     * Read from AppPreferences once, at class initialisation; a free user ID saved afterwards is
     * not seen here unless some code assigns this field again.
     */
    public static String DEVICE_IDENTIFIER = AppPreferences.getInstance().getFreeUserId();

    public static final String LICENSE_TYPE_KEY = "LICENSE_TYPE";
    /**
     * final fixes only the reference: the double-brace initialiser makes an anonymous HashMap
     * subclass whose entries any caller can still add or remove. get returns null for a code that
     * is not one of its three keys.
     */
    public static final Map<String, String> PLAN_NAME_MAP = new HashMap<String, String>() {{
        put("S010080", "free_member");        // 無料会員
        put("S010480", "lite_member");
        put("S010490", "full_member");
    }};

    /**
     * Arrays have no contains method, so a membership check needs a loop or
     * Arrays.asList(...).contains(code), and their elements can be overwritten despite final.
     */
    public static final String[] PLAN_CODES_110 = {"S010110", "S020110"};
    public static final String[] PLAN_CODES_120 = {"S010120", "S020120"};
    public static final String[] PLAN_CODES_130 = {"S010130", "S020130"};



    public static final String PURCHASE_CODE_61000000 = "61000000";
    public static final String PURCHASE_CODE_84000000 = "84000000";
    public static final String PURCHASE_CODE_82000000 = "82000000";
    public static final String PURCHASE_CODE_81000000 = "81000000";

    public static final String PURCHASE_CODE_87000000 = "87000000";
    /**
     * Several purchase codes exist under two names with the same text, e.g. PURCHASE_CODE_82000000
     * and PURCHASE_CODE_82000000_B are both 82000000. equals sees one value, so branching on the
     * string cannot distinguish them.
     */
    public static final String PURCHASE_CODE_82000000_B = "82000000";
    public static final String PURCHASE_CODE_81000000_B = "81000000";
    public static  final String PURCHASE_CODE_84000000_B = "84000000";



    public static final String PURCHASE_CODE_31000000 = "31000000";
    public static final String PURCHASE_CODE_32000000 = "32000000";
    public static final String PURCHASE_CODE_31000000_ALT = "31000000";
    public static final String PURCHASE_CODE_81000000_ALT = "81000000";
    public static final String PURCHASE_CODE_82000000_ALT = "82000000";

    public static final String PURCHASE_CODE_41000000 = "41000000";

    public static final String PURCHASE_CODE_21000000 = "21000000";

    public static final String PURCHASE_CODE_83000000 = "83000000";
    public static final String PURCHASE_CODE_83000000_ALT = "83000000";

    public static final String PURCHASE_CODE_43000000 = "43000000";

    public static final String PURCHASE_CODE_20000000 = "20000000";

    public static final String PURCHASE_CODE_89000000 = "89000000";
    public static final String PURCHASE_CODE_88000000 = "88000000";
    public static final String PURCHASE_CODE_90000000 = "90000000";

    /**
     * The trailing comma after the last element is legal Java and adds nothing, so the array holds
     * eight codes at indexes 0 to 7.
     */
    public static final String[] PURCHASE_CODES_ARRAY = {
            "91000000",
            "92000000",
            "93000000",
            "94000000",
            "95000000",
            "96000000",
            "97000000",
            "98000000",
    };

    /**
     * These values 1 to 3 equal CODE_1, CODE_2, CODE_3 and LEVEL_ONE to LEVEL_THREE, so an int
     * from one set passed where another is expected is not caught.
     */
    public static final int BILLING_USER_CANCELED = 1;
    public static final int BILLING_SERVICE_UNAVAILABLE = 2;
    public static final int BILLING_UNAVAILABLE = 3;

    public static final String AUTO_DOWNLOAD_KEY = "AUTO_DOWNLOAD";
    /**
     * Lookups use the stored text REFLESH_DOWNLOAD. Renaming the constant is harmless, but
     * changing the text would stop matching anything saved under the old key.
     */
    public static final String REFRESH_DOWNLOAD_KEY = "REFLESH_DOWNLOAD";
    public static final String RESTART_DOWNLOAD_TIME_KEY = "RESTART_DOWNLOAD_TIME";
    public static final String SUBS_KEY = "subs";

    /**
     * Tenant IDs are compared as exact, case-sensitive lowercase strings; PREVIEW_URL_PATH ends
     * with tenant_id=, so one of them can be appended to it directly.
     */
    public static final String TENANT_ID_01 = "toonipposha";
    public static final String TENANT_ID_02 = "nikkansports";
    public static final String TENANT_ID_03 = "sponichi";
    public static final String TENANT_ID_04 = "kyodointernal";
    public static final String TENANT_ID_05 = "nishinipponhawks";
    public static final String TENANT_ID_06 = "fortysevennews";
    public static final String TENANT_ID_07 = "fukuishimbun";
    public static final String TENANT_ID_08 = "saninchuo";
    public static final String TENANT_ID_09 = "chugokunp";
    public static final String TENANT_ID_10 = "kochishimbun";
    public static final String TENANT_ID_11 = "kyotoshimbun";
    public static final String TENANT_ID_12 = "ibarakishimbun";
    public static final String TENANT_ID_13 = "chibanippo";

    //Category
    public static final String CATEGORY_CODE_005_4 = "005-4";
    /**
     * Category codes are strings, so leading zeros and letter suffixes count: 001 and 1 differ,
     * and 004-4A and 004-4B are separate codes.
     */
    public static final String CATEGORY_CODE_001 = "001";
    public static final String CATEGORY_CODE_004_1 = "004-1";
    public static final String CATEGORY_CODE_004_4A = "004-4A";
    public static final String CATEGORY_CODE_004_4B = "004-4B";
    public static final String CATEGORY_CODE_004_6 = "004-6";
    public static final String CATEGORY_CODE_004_7 = "004-7";
    public static final String CATEGORY_CODE_090_1 = "090-1";
    public static final String CATEGORY_CODE_090_2 = "090-2";

    //DetailFont
    public static final String DETAIL_FONT_CHANGE_KEY = "is_detail_font_change";

    public static final String AD_LOADED_KEY = "AD_LOADED";
    public static final String AD_LOADING_FAILED_KEY = "AD_LOADING_FAILED";
    public static final String AD_NOT_LOADED_KEY = "AD_NOT_LOADED_YET";
    public static final String AD_DISMISSED_KEY = "AD_DISMISSED";
    public static final String AD_REQUEST_KEY = "AD_REQUEST";
    public static final String OTHERS_REQUEST_KEY = "OTHERS_REQUEST";

    //CLIPPING
    public static final String CLIPPING_NEWS_ID_KEY = "clipping_news_id";
    public static final String DATE_KEY = "date";
    /**
     * Date pattern letters: a four-digit year, then month and day joined by hyphens, a space, then
     * hour, minute and second with no separators. HH is the 0-23 hour, whereas hh would give 1-12.
     */
    public static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd HHmmss";

    public static final int PURCHASE_STATE_LIMIT = 5;
    /**
     * Application IDs of external apps; package lookups match them exactly, including case and
     * dots.
     */
    public static final String TWITTER_PACKAGE = "com.twitter.android";
    public static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";
    public static final String LINE_PACKAGE_NAME = "jp.naver.line.android";
    public static final String EVERNOTE_PACKAGE_NAME = "com.evernote";

    public static final String SHORTCUT_ICON_KEY = "SHORT_CUT_ICON";
    public static final String PAGE_LIST_ID_KEY = "id_page_list";
    public static final String DOWNLOAD_RESTRICT_KEY = "DOWNLOAD_RESTRICT";
    public static final String REF_UNFREE_USER_KEY = "ref_is_unfree_user";
    public static final String SITE_CODE_1010 = "1010";


    // IAP Purchase related
    public static final String ITEM_TYPE_LIST_KEY = "ITEM_TYPE_LIST";
    public static final String ITEM_ID_LIST_KEY = "ITEM_ID_LIST";
    public static final String TAB_ITEM_ID_KEY = "TAB_ITEM_ID";
    public static final String INAPP_CONTINUATION_TOKEN_KEY = "INAPP_CONTINUATION_TOKEN";
    public static final String INAPP_ITEM_LIST_KEY = "INAPP_PURCHASE_ITEM_LIST";
    public static final String INAPP_PURCHASE_DATA_LIST_KEY = "INAPP_PURCHASE_DATA_LIST";
    public static final String INAPP_DATA_SIGNATURE_LIST_KEY = "INAPP_DATA_SIGNATURE_LIST";
    public static final String BUY_INTENT_KEY = "BUY_INTENT";
    public static final String INAPP_PURCHASE_DATA_KEY = "INAPP_PURCHASE_DATA";
    public static final String INAPP_DATA_SIGNATURE_KEY = "INAPP_DATA_SIGNATURE";

    /**
     * The leading space is part of the value.
     */
    public static final String CHANNEL_TITLE = " Channel human readable title";
    public static final String MY_CHANNEL_ID = "my_channel_01";
    /**
     * Broadcast senders and receivers must use this exact action string, and its reverse-domain
     * prefix keeps it apart from actions defined by other apps.
     */
    public static final String GCM_MESSAGE_ACTION_NAME = "jp.norbeza.gcm.GCM_MESSAGE_ACTION";
    public static final String FORCE_CUSTOM_BROADCAST_KEY = "FORCE_CUSTUM_BROADCAST_MESSAGE";
    public static final String BROADCAST_MESSAGE_KEY = "broadcastMes";
    public static final String LOGIN_PROCESS_KEY = "LOGIN_PROCESS";
    public static final String GCM_REGISTRATION_ID_KEY = "jp.norbeza.gcm.registerd_id";
    public static final String GCM_REGISTERED_KEY = "GCM_REGISTERD";

    /**
     * From here these String fields are not final, so any class may reassign them and reads see
     * the latest value. The final compile-time constants above are instead copied into callers
     * when they are compiled.
     */
    public static String CLICK_ACTION_KEY = "click_action";
    public static String OPEN_SUBSCRIPTION_KEY = "OPEN_SUBSCRIBPTION";
    public static String ENVIRONMENT_PROD  = "prod";
    public static String ENVIRONMENT_DEV  = "dev";
    public static String PREVIEW_URL_PATH = "ap/bzstore_contents_preview.php?tenant_id=";
    public static final String ARGUMENT_FLASH_NEWS_PARENT_KEY = "ARGMENT_FLASHNEWS_PARENT";
    public static final String ARGUMENT_SHIMEN_PARENT_KEY = "ARGMENT_SHIMEN_PARENT";
}
