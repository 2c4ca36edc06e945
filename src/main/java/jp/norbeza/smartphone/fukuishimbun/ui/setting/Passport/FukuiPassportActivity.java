/*
 * Shows the member card screen. onCreate inflates the layout, colours the app bar from
 * FileStorage.getDefaultValue and sets up the toolbar. If the device is offline it shows the
 * offline text and stops; otherwise it asks the presenter for the card. The presenter answers
 * through showMemberCard or showError. showMemberCard unwraps the JSON envelope in parseResponse,
 * and bindPassport fills the title, name, date, card image and detail. The presenter must be set
 * in initViews before onCreate reaches loadMemberCard.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.setting.Passport;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import jp.norbeza.smartphone.fukuishimbun.BaseApp;
import jp.norbeza.smartphone.fukuishimbun.base.BaseActivity;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.norbeza.smartphone.fukuishimbun.utils.FileStorage;
import jp.norbeza.smartphone.fukuishimbun.widget.NetworkTypeDetector;
import jp.co.kochinews.smartphone.R;

import org.json.JSONObject;

public class FukuiPassportActivity extends BaseActivity<PassportPresenter> implements PassportContract.View2 {

  /**
   * App bar whose background colour onCreate picks from the stored default value.
   */
  private AppBarLayout appBar;

  @Override
  protected void initViews() {
    // onCreate calls loadMemberCard on this instance, so it has to exist by then.
    presenter = new PassportPresenter(this);
  }

  @Override
  protected void initData() {
    initDefaultData();
  }

  /** Nothing to prepare before the layout exists: onCreate asks the presenter for the card. */
  private void initDefaultData() {
  }

  @Override
  protected void setLoading(boolean loading) {

  }

  @Override
  public void showError() {
    // The spinner is hidden on every outcome, so the error dialog does not appear over a running
    // indicator.
    findViewById(R.id.progress_bar).setVisibility(View.GONE);

    showInfoDialog(BaseApp.getInstance().getLocalizedText(R.string.ERROR), BaseApp.getInstance().getLocalizedText(R.string.FUKUI_ERROR_MEMBERCARD), null);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_passports);

    appBar = (AppBarLayout) findViewById(R.id.appbar);

    // Values 1, 2 and 3 each select their own colour; any other value, including 0, falls to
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
    }

    // ------------------------------------------- //
    // ----------- ツールバーに対する設定 ---------- //
    // ------------------------------------------- //
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayShowTitleEnabled(false);
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
    // -------------------------------------------- //

    final TextView offlineText = (TextView) findViewById(R.id.offline_text);
    offlineText.setText(getString(R.string.ERROR_MSG_NETWORK));

    // 0 means no network connection
    if (NetworkTypeDetector.getConnectionType(this, Context.CONNECTIVITY_SERVICE, Context.TELEPHONY_SERVICE) == 0) {
      offlineText.setVisibility(View.VISIBLE);
      findViewById(R.id.progress_bar).setVisibility(View.GONE);
      return;
    } else {
      offlineText.setVisibility(View.GONE);
    }

    presenter.loadMemberCard();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent e) {
    switch (keyCode) {
      // Back finishes the activity directly and returns false instead of passing the key to super.
      case KeyEvent.KEYCODE_BACK:
        finish();
        return false;

      default:
        return super.onKeyDown(keyCode, e);
    }
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem menuItem) {
    DebugLog.debug(DebugLog.getCallerLocation(), "**** onOptionsItemSelected ****");
    // The item is disabled for 500 ms so rapid repeated taps are ignored; the Handler re-enables
    // it on the current thread's looper.
    menuItem.setEnabled(false);
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        menuItem.setEnabled(true);
      }
    }, 500);

    switch (menuItem.getItemId()) {
      case android.R.id.home:
        finish();
        return true;

      default:
        return super.onOptionsItemSelected(menuItem);
    }
  }

  @Override
  public void showMemberCard(JSONObject jsonObject) {
    findViewById(R.id.progress_bar).setVisibility(View.GONE);

    // The org.json object is turned back into text and re-parsed with Gson; a null result from
    // parseResponse means the envelope was rejected.
    JsonObject passport = parseResponse(jsonObject.toString());
    if (passport == null) {
      showError();
      return;
    }
    bindPassport(passport);
  }

  /**
   * Returns the "data" object only when "result" reads as "0". For example,
   * {"result":"0","data":{...}} gives the inner object, while {"result":"1"} gives null. An empty
   * string, a missing key or a "data" that is not an object also gives null, the last two through
   * the catch.
   */
  private JsonObject parseResponse(String response) {
    try {
      if (TextUtils.isEmpty(response)) {
        DebugLog.error(DebugLog.getCallerLocation(), "response result is null.");
        return null;
      }

      Gson gson = new Gson();
      JsonObject responseObject = gson.fromJson(response, JsonObject.class);
      String resultResponse = responseObject
          .get("result").getAsString();
      if (!"0".equals(resultResponse)) {
        DebugLog.error(DebugLog.getCallerLocation(), "response result:" + resultResponse);
        return null;
      }
      return responseObject
              .get("data").getAsJsonObject();

    } catch (Exception ex) {
      ex.printStackTrace();
      return null;
    }

  }

  /**
   * Every key read here must be present, because get(...).getAsString() has no null guard and
   * nothing here catches the failure. A field with an empty value leaves its view's layout text
   * unchanged.
   */
  private void bindPassport(final JsonObject dataPassport) {

    setToolbarTitle(dataPassport.get("title").getAsString());

    TextView textView;

    textView = (TextView) findViewById(R.id.familyNameText);
    String family_name = dataPassport.get("family_name").getAsString();
    if (!TextUtils.isEmpty(family_name)) {
      // The suffix is appended only when a family name is present.
      textView.setText(family_name + " さま");
    }

    textView = (TextView) findViewById(R.id.dateText);
    String date = dataPassport.get("date").getAsString();
    if(!TextUtils.isEmpty(date)){
      textView.setText(date);
    }

    String base64 = dataPassport.get("base64").getAsString();
    if(!TextUtils.isEmpty(base64)){
      ImageView imageView = (ImageView) findViewById(R.id.memberCardImageView);
      // BitmapFactory returns null for bytes that are not a decodable image, and that null is
      // passed to the ImageView.
      byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
      Bitmap image = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
      imageView.setImageBitmap(image);
    }

    textView = (TextView) findViewById(R.id.detailText);
    String detail = dataPassport.get("detail").getAsString();
    if(!TextUtils.isEmpty(detail)){
      textView.setText(detail);
    }
  }

  /**
   * The title goes to the custom toolbar_title view because onCreate turned off the action bar's
   * own title.
   */
  private void setToolbarTitle(String title){
    if( getSupportActionBar() != null){
      ((TextView) findViewById(R.id.toolbar_title)).setText(title);
    }
  }
}
