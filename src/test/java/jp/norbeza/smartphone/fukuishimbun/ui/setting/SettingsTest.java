/*
 * Robolectric tests that log in through AppDriver, open the settings screen from the main screen's
 * settings button and drive its child screens by tapping list rows. A child screen's result never
 * reaches its parent on its own here, so closeInto sends Back and then hands the result over by
 * hand. Each check reads both the app's local state (UserDao, AppPreferences) and, through a fresh
 * login over plain HTTP, what the news server now holds for the user. The login, the location fix
 * and the permission grants are set up before the tap that needs them.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.co.kochinews.smartphone.R;
import jp.norbeza.smartphone.fukuishimbun.AppDriver;
import jp.norbeza.smartphone.fukuishimbun.model.Category;
import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.ui.category.CategoryPagerAdapter2;
import jp.norbeza.smartphone.fukuishimbun.ui.dialog.GpsProgressDialog;
import jp.norbeza.smartphone.fukuishimbun.ui.setting.Area.SettingAreaActivity;
import jp.norbeza.smartphone.fukuishimbun.ui.setting.Category.CategoryItem;
import jp.norbeza.smartphone.fukuishimbun.ui.setting.Passport.FukuiPassportActivity;
import jp.norbeza.smartphone.fukuishimbun.utils.AppPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The settings jobs, reached from the main screen's settings button, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Login of the user that most tests use; serverUser and postFromAnotherDevice log in again
     * with the same pair to read or change the server's copy.
     */
    private static final String MAIL = "light@news-app.example";
    private static final String PASS = "lightpass";

    /** Opening the screen (notifications on) posts nothing; a chosen blood type is posted. */
    @Test
    public void chosenBloodTypeIsStoredAndPosted() throws Exception {
        Activity main = AppDriver.loginToMain(MAIL, PASS);
        // the stored notification flag is on (stubs/server/data/users.json); another device turns it off
        postFromAnotherDevice(MAIL, PASS, "GCM_push=0");
        Activity settings = openSettings(main);
        // Runs every post queued so far, including any the settings screen queued on opening, so
        // the server still showing "0" proves that opening the screen did not post the flag back
        // on.
        waitForQueuedPosts();
        assertEquals("0", serverUser(MAIL, PASS).getString("gcm_flg"));

        // Row 0 of the settings list opens the blood type screen.
        Activity blood = tapRow(settings, R.id.SettingListView, 0, "SettingBloodActivity");
        // a type other than the stored one: "1".."4" → the next one round
        int chosen = Integer.parseInt(UserDao.getInstance().getBloodType()) % 4 + 1;
        // Rows are zero-based, so type n sits at row n - 1.
        row((ListView) blood.findViewById(R.id.ListView), chosen - 1).findViewById(R.id.toggleSwitch).performClick();
        closeInto(blood, settings);

        // The test waits for the settings screen to finish, taking that as the end of its post,
        // before reading either side.
        AppDriver.waitUntil("the settings post", settings::isFinishing);
        assertEquals(String.valueOf(chosen), UserDao.getInstance().getBloodType());
        assertEquals(String.valueOf(chosen), serverUser(MAIL, PASS).getString("blood_type"));
    }

    @Test
    public void gpsAreaFromTheGeocodingTableIsStoredAndPosted() throws Exception {
        Activity main = AppDriver.loginToMain(MAIL, PASS);
        Activity settings = openSettings(main);
        // Row 1 opens the area screen; the permission and the fix are set before the GPS row is
        // tapped, so no permission request comes up.
        Activity area = tapRow(settings, R.id.SettingListView, 1, "SettingAreaActivity");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        setLocation(36.5613, 136.6562); // 金沢市広坂 in stubs/server/data/geocode.json
        ListView list = area.findViewById(R.id.SettingAreaListView);

        row(list, 3).findViewById(R.id.radioButton).performClick(); // header, default, header, GPS
        // Locating and geocoding finish later, so the test polls until the stored area takes the
        // located prefecture.
        AppDriver.waitUntil("the located area", () -> UserDao.getInstance().getPref1().startsWith("石川県"));
        // The stored area joins its parts with commas and ends in one, while the row label at 272
        // joins the same parts with none.
        assertEquals("石川県,金沢市,広坂一丁目,", UserDao.getInstance().getPref1());
        // prefId 1 goes with the GPS row; the failure test shows 0 going with the default row 1.
        assertEquals(1, UserDao.getInstance().getPrefId());
        assertEquals("石川県金沢市広坂一丁目", ((TextView) row(list, 3).findViewById(R.id.labelTxt)).getText().toString());

        closeInto(area, settings);
        AppDriver.waitUntil("the settings post", settings::isFinishing);
        JSONObject user = serverUser(MAIL, PASS);
        assertEquals("石川県", user.getString("point1_pref"));
        assertEquals("金沢市", user.getString("point1_city"));
        // The server stores the selection as the string "1", matching prefId.
        assertEquals("1", user.getString("adder_selected"));
    }

    @Test
    public void gpsDeniedOrWithoutLocationEndsInFailure() {
        Activity main = AppDriver.loginToMain(MAIL, PASS);
        SettingAreaActivity area = (SettingAreaActivity) tapRow(openSettings(main), R.id.SettingListView, 1, "SettingAreaActivity");
        ListView list = area.findViewById(R.id.SettingAreaListView);

        // No permission has been granted yet, so the tap asks for it with request code 1.
        row(list, 3).findViewById(R.id.radioButton).performClick();
        assertEquals(1, shadowOf(area).getLastRequestedPermission().requestCode);
        // The test answers the request itself, reporting a denial.
        area.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_DENIED});
        AppDriver.waitUntil("the permission message", () -> shows(area, "このアプリの機能を有効にするには端末の設定画面からアプリの位置情報パーミッションを有効にして下さい。"));

        // allowed now, but the device knows no location: the user gives up on the progress dialog
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Default row first, then GPS again, so the GPS row is tapped from the default selection,
        // now with permission but no known location.
        row(list, 1).findViewById(R.id.radioButton).performClick();
        row(list, 3).findViewById(R.id.radioButton).performClick();
        AppDriver.waitUntil("the progress dialog", () -> progressDialog(area) != null);
        // While the progress dialog is up, the GPS selection is already stored.
        assertEquals(1, UserDao.getInstance().getPrefId());
        // Backing out of the progress dialog is the user giving up, which starts the failure path.
        progressDialog(area).onBackPressed();
        // the failure path puts the selection back on the default row
        AppDriver.waitUntil("the selection reset", () -> UserDao.getInstance().getPrefId() == 0);
        assertTrue(((CompoundButton) row(list, 1).findViewById(R.id.radioButton)).isChecked());
        // the closing progress dialog leaves the failure message in place
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shows(area, "位置情報の取得に失敗しました。"));
        assertFalse(shows(area, "位置情報を取得しました。"));
    }

    /** A place that the geocoder does not know closes the progress and says so. */
    @Test
    public void gpsAreaUnknownToTheGeocoderEndsInTheAreaError() {
        Activity main = AppDriver.loginToMain(MAIL, PASS);
        SettingAreaActivity area = (SettingAreaActivity) tapRow(openSettings(main), R.id.SettingListView, 1, "SettingAreaActivity");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        setLocation(10.0, 10.0); // far from every place in stubs/server/data/geocode.json
        row(area.findViewById(R.id.SettingAreaListView), 3).findViewById(R.id.radioButton).performClick();
        // Waits for the latest dialog to be one other than the progress dialog, which is the area
        // error.
        AppDriver.waitUntil("the area error", () -> ShadowDialog.getLatestDialog() != null
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertEquals(area.getString(R.string.AREA_ERROR), AppDriver.messageOf(ShadowDialog.getLatestDialog()));
        // The progress dialog is gone by the time the error shows.
        assertNull(progressDialog(area));
    }

    @Test
    public void switchedOffCategoryLeavesTheMainPager() {
        Activity main = AppDriver.loginToMain(MAIL, PASS);
        Activity settings = openSettings(main);
        Activity select = tapRow(settings, R.id.SettingListView, 2, "SettingCategorySelectActivity");
        ListView list = select.findViewById(R.id.ListView);
        // Walks the adapter's items to the CategoryItem with id 20000000, skipping items of other
        // types; the walk has no upper bound, so the category must be listed.
        int pos = 0;
        while (!(list.getAdapter().getItem(pos) instanceof CategoryItem)
                || !"20000000".equals(((CategoryItem) list.getAdapter().getItem(pos)).categoryId)) {
            pos++;
        }
        assertTrue(pagerIds(main).contains("20000000"));
        row(list, pos).findViewById(R.id.toggleSwitch).performClick();
        closeInto(select, settings);

        AppDriver.waitUntil("the settings post", settings::isFinishing);
        // Closing settings into the main screen hands it the settings result, after which its
        // pager no longer holds the switched-off category.
        closeInto(settings, main);
        assertFalse(pagerIds(main).contains("20000000"));
    }

    @Test
    public void logoutClearsTheLogin() {
        Activity main = AppDriver.loginToMain(MAIL, PASS);
        Activity settings = openSettings(main);
        assertTrue(AppPreferences.getInstance().getLoggedIn());
        // Row 4 logs out at once; click rather than tapRow because the row starts no activity of
        // its own.
        click(settings.findViewById(R.id.SettingListView), 4);

        assertFalse(AppPreferences.getInstance().getLoggedIn());
        closeInto(settings, main);
        // After logout, returning to the main screen leads on to the login form.
        AppDriver.next("LoginActivity");
    }

    @Test
    public void memberCardShowsTheServersCard() {
        AppDriver.loginToMain("standard@news-app.example", "standardpass");
        // nothing in the app starts FukuiPassportActivity (FukuiMenuActivity never lists its row)
        Activity card = Robolectric.buildActivity(FukuiPassportActivity.class).setup().get();

        // The progress bar goes once the card has loaded, so the fields below are final.
        AppDriver.waitUntil("the member card", () -> card.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertEquals("会員証", ((TextView) card.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("山田 さま", ((TextView) card.findViewById(R.id.familyNameText)).getText().toString());
        assertNotNull(((BitmapDrawable) ((ImageView) card.findViewById(R.id.memberCardImageView)).getDrawable()).getBitmap());
    }

    @Test
    public void informationIconLeadsToItsPages() {
        Activity main = AppDriver.loginToMain(MAIL, PASS);
        // The toolbar's home item opens the information screen.
        shadowOf(main).clickMenuItem(android.R.id.home);
        Activity info = AppDriver.next("InformationActivity");
        Activity web = tapRow(info, R.id.InformationListView, 0, "InformationWebActivity");
        assertEquals("https://news-app.example/privacy.html", shadowOf((WebView) web.findViewById(R.id.webview1)).getLastLoadedUrl());
        Activity copyright = tapRow(info, R.id.InformationListView, 2, "InformationWebActivity");
        assertEquals("https://news-app.example/copyright.html", shadowOf((WebView) copyright.findViewById(R.id.webview1)).getLastLoadedUrl());
    }

    // ------------------------------------------------------------------ helpers

    private static Activity openSettings(Activity main) {
        main.findViewById(R.id.button_settings).performClick();
        return AppDriver.next("SettingActivity");
    }

    /** True once a view of the activity's window shows the text (a Snackbar, say). */
    private static boolean shows(Activity activity, String text) {
        // Breadth-first walk over the window's views: the list grows while it is read, hence the
        // index loop in place of an iterator. Only the activity's own window is searched, so text
        // in a dialog's window is not found.
        List<View> views = new ArrayList<>();
        views.add(activity.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
            for (int j = 0; v instanceof ViewGroup && j < ((ViewGroup) v).getChildCount(); j++) views.add(((ViewGroup) v).getChildAt(j));
        }
        return false;
    }

    private static Dialog progressDialog(AppCompatActivity activity) {
        // Returns the dialog of the first GpsProgressDialog fragment that has one; null while none
        // is showing.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof GpsProgressDialog && ((GpsProgressDialog) f).getDialog() != null) return ((GpsProgressDialog) f).getDialog();
        }
        return null;
    }

    /** The list's row view at a position, built by its adapter as the list would. */
    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row with its listeners set, but that
        // row is not attached to the list.
        return list.getAdapter().getView(position, null, list);
    }

    private static void click(ListView list, int position) {
        // Position doubles as the row id; this calls the list's item click listener as a real tap
        // would.
        list.performItemClick(row(list, position), position, position);
    }

    /** Taps a row of a list and follows the activity it starts. */
    private static Activity tapRow(Activity screen, int listId, int position, String next) {
        click(screen.findViewById(listId), position);
        return AppDriver.next(next);
    }

    /** The user's Back key on child; its result goes to the parent that started it. */
    private static void closeInto(Activity child, Activity parent) {
        // A child that already finished, for instance after a choice, gets no Back key.
        if (!child.isFinishing()) {
            child.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
        // Robolectric does not send a finished child's result to its parent, so this calls the
        // parent's result handling with the child's start intent, result code and data.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The ids of the categories the main screen's pager shows. */
    private static List<String> pagerIds(Activity main) {
        List<String> ids = new ArrayList<>();
        // Assumes the pager's adapter is a CategoryPagerAdapter2; another adapter type throws
        // ClassCastException.
        for (Category c : ((CategoryPagerAdapter2) ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter()).getCategories()) {
            ids.add(c.getId());
        }
        return ids;
    }

    private static void setLocation(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // Sets the last known GPS fix that the app's LocationManager will report.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** The user data that a fresh login to the stand-in returns. */
    private static JSONObject serverUser(String mail, String password) throws Exception {
        // Returns the "user" object of the login reply; only the mail is URL-encoded, so the
        // password goes as written.
        return post("ap/bzstore_login.php", "tenant_id=14701&mailaddress=" + URLEncoder.encode(mail, "UTF-8") + "&password=" + password).getJSONObject("user");
    }

    /** The settings post (N1) of another device that the user logs in on. */
    private static void postFromAnotherDevice(String mail, String password, String fields) throws Exception {
        JSONObject user = serverUser(mail, password);
        // The user_id and the tkn token of a fresh login authenticate the post, and fields is
        // appended as written, e.g. "GCM_push=0".
        post("ap/bzstore_settings.php", "user_id=" + user.getString("user_id") + "&token_id=" + user.getString("tkn") + "&" + fields);
    }

    private static JSONObject post(String path, String form) throws Exception {
        // The path is appended straight to the base URL, so the news.base.url property must end in
        // a slash. An error status makes getInputStream throw, failing the test.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("news.base.url") + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** The app's posts run one after another on AsyncTask's serial executor: waits for those started so far. */
    private static void waitForQueuedPosts() {
        // An array so the lambda can set the flag. The serial executor runs one task at a time in
        // order, so the marker runs only after every post queued before it.
        boolean[] done = {false};
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true);
        AppDriver.waitUntil("the posts started so far", () -> done[0]);
    }
}
