/*
 * Builds the rows of a screen of stored local information and hands them to the attached view.
 * loadData resets the three shared collections and the has* flags, then loadLocoData parses the
 * JSON saved through UserDao with Gson. It fills texts and bitmaps under fixed string keys and
 * sets a flag for each category it read without error. loadData then adds two fixed rows, plus a
 * heading row and a content row for each flagged section, and passes items, texts and bitmaps to
 * showRows. The getters return the collections built by the last loadData call.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.category.loco;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.norbeza.smartphone.fukuishimbun.BaseApp;
import jp.norbeza.smartphone.fukuishimbun.base.BasePresenter;
import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.service.response.LocoResponse;
import jp.co.kochinews.smartphone.R;

public class LocoPresenter extends BasePresenter<LocoContract.LocoViewContract>
        implements LocoContract.LocoPresenterContract {

    /**
     * Row order as shown. texts and bitmaps are looked up by the key strings written in
     * loadLocoData, such as "locationTxt" or "uvImageView", so renaming a key changes what is
     * delivered under the old name.
     */
    private List<LocoMenuItem> items;
    private HashMap<String, String> texts;
    private HashMap<String, Bitmap> bitmaps;

    private boolean loaded = false;
    // 紫外線
    private boolean hasUvIndex = false;
    // 血圧予報
    private boolean hasBloodPressure = false;
    // 星座占い
    private boolean hasAsterism = false;
    // 今日の運勢
    private boolean hasFortune = false;
    // 天気
    private boolean hasWeather = false;
    /**
     * Taken once when the presenter is created; used for string resources and to open the asset
     * images named in the stored data.
     */
    private BaseApp app = BaseApp.getInstance();

    /**
     * Returns null until loadData has run once, because the collections are only created there;
     * the same holds for the two getters below.
     */
    public List<LocoMenuItem> getItems() {
        return items;
    }
    public HashMap<String, Bitmap> getBitmaps() { return bitmaps; }
    public HashMap<String, String> getTexts() { return texts; }

    /**
     * Only passes the context to BasePresenter; nothing is loaded until loadData is called.
     */
    public LocoPresenter(Context context) {
        super(context);
    }

    @Override
    public void loadData() {
        // Fresh collections on each call, so rows and texts from an earlier load never carry over;
        // lists already handed out keep their old contents.
        items = new ArrayList<>();
        texts = new HashMap<>();
        bitmaps = new HashMap<>();
        // The reset must come before loadLocoData. That method returns early when nothing is
        // stored, and it only sets the flags of categories it finds, so without the reset a
        // section from an earlier call would reappear.
        hasWeather = hasUvIndex = hasBloodPressure = hasAsterism = hasFortune = false;

        // Must run before the rows below are built, because the has* flags it sets decide which
        // sections are added.
        loadLocoData();

        // 最終更新
        items.add(new LocoMenuItem(90, "最終更新"));
        // These two rows are added on every call, even with no stored data, so items always holds
        // at least two rows.
        items.add(new LocoMenuItem(10, ""));

        if (hasWeather) {
            // 天気見出し
            String weatherTitle = String.format("%s ( %s )", app.getString(R.string.menu_weather), texts.get("locationTxt"));
            // The heading joins the weather label and the area name as "label ( area )": label "X"
            // and area "Y" give "X ( Y )". The data source text is passed as a third value.
            items.add(new LocoMenuItem(90, weatherTitle, texts.get("weatherSourceTxt")));
            // 天気
            items.add(new LocoMenuItem(16, app.getString(R.string.menu_weather)));
            // 明日の天気
            items.add(new LocoMenuItem(17, app.getString(R.string.menu_weather)));
        }

        // 紫外線指数
        if (hasUvIndex) {
            // The UV heading comes from the stored data, not from a string resource.
            items.add(new LocoMenuItem(90, texts.get("uvTxtTitle")));
            items.add(new LocoMenuItem(13, app.getString(R.string.menu_index)));
        }

        // 星座占い
        if (hasAsterism) {
            // The heading row and the content row use the same resource string.
            items.add(new LocoMenuItem(90, app.getString(R.string.menu_asterism)));
            items.add(new LocoMenuItem(15, app.getString(R.string.menu_asterism)));
        }

        // 今日の運勢
        if (hasFortune) {
            items.add(new LocoMenuItem(90, app.getString(R.string.menu_fortune)));
            items.add(new LocoMenuItem(18, app.getString(R.string.menu_fortune)));
        }

        // 描画
        if (getView() != null) {
            // With no view attached the rows are still built, and they stay reachable through the
            // getters.
            getView().showRows(items, texts, bitmaps);
        }
    }

    /**
     * 保存済みのロコデータの読み込み
     */
    private void loadLocoData() {
        // No stored version means nothing has been saved yet. The has* flags then keep their
        // reset values (false) and only the fixed rows are shown.
        String lastVersion = UserDao.getInstance().getSPackageLastVersion();
        if (lastVersion == null || lastVersion.length() == 0) {
            return;
        }

        // 蓄積データ取得
        String json = UserDao.getInstance().getLocoData();
        // The anonymous TypeToken subclass keeps the full generic type, so Gson builds lists of
        // LocoResponse instead of generic maps.
        Type type = new TypeToken<Map<String, List<LocoResponse>>>(){}.getType();
        // Parsing runs before the try, so a parse exception is not caught here and reaches
        // loadData's caller. A null result makes locoHash.get throw inside the try instead, where
        // it is caught and all flags stay false.
        Map<String, List<LocoResponse>> locoHash = new Gson().fromJson(json, type);
        try {
            // All entries are read from this one key. If the key is absent, responses is null, the
            // loop throws, and the outer catch leaves every flag false.
            List<LocoResponse> responses = locoHash.get("90000000");

            for (LocoResponse model : responses) {
                // Codes not listed below are skipped. If two responses share a code, the later one
                // overwrites the same keys and decides the flag, so a failing later entry clears a
                // flag an earlier entry had set.
                switch (model.getCategory()) {
                    case "90004000": { // 天気
                        // Each category has its own try, so a failure such as an absent asset
                        // clears only that category's flag and the loop goes on. Texts already put
                        // before the failure remain in the map.
                        try {
                            texts.put("locationTxt", model.checkLength(model.getHead())); // エリア名
                            texts.put("weatherTxt1_2", model.getWeatherInfo());
                            texts.put("weatherTxt2_1_1", model.checkLength(model.getTodayHigh()));
                            // These two slots always get the placeholder "--" rather than a stored
                            // value.
                            texts.put("weatherTxt2_1_2", "--");
                            texts.put("weatherTxt2_2_1", "--");
                            texts.put("weatherTxt2_2_2", model.checkLength(model.getToday0612()));
                            texts.put("weatherTxt2_2_3", model.checkLength(model.getToday1218()));
                            texts.put("weatherTxt2_2_4", model.checkLength(model.getToday1824()));
                            texts.put("weatherTxt3_2", model.getTomorrowWeatherInfo());
                            texts.put("weatherTxt4_1_1", model.checkLength(model.getTomorrowHigh()));
                            texts.put("weatherTxt4_1_2", model.checkLength(model.getTomorrowRow()));
                            texts.put("weatherTxt4_2_1", model.checkLength(model.getTomorrow0006()));
                            texts.put("weatherTxt4_2_2", model.checkLength(model.getTomorrow0612()));
                            texts.put("weatherTxt4_2_3", model.checkLength(model.getTomorrow1218()));
                            texts.put("weatherTxt4_2_4", model.checkLength(model.getTomorrow1824()));
                            // ソース
                            texts.put("weatherSourceTxt", model.getSource());
                            // 画像
                            InputStream weatherImageStream = app.getResources().getAssets().open(model.getWeatherImg());
                            // The image is opened from the assets by the name given in the stored
                            // data. A name with no matching asset throws IOException, which drops
                            // the whole weather section.
                            bitmaps.put("weatherImageView1", BitmapFactory.decodeStream(weatherImageStream));
                            weatherImageStream.close();

                            InputStream weatherImageStream2 = app.getResources().getAssets().open(model.getTomorrowWeatherImg());
                            bitmaps.put("weatherImageView2", BitmapFactory.decodeStream(weatherImageStream2));
                            weatherImageStream2.close();

                            // Set last, so it is true only when every step above succeeded.
                            hasWeather = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            hasWeather = false;
                        }
                        break;
                    }
                    case "90002001": { // 紫外線指数
                        try {
                            texts.put("uvTxtTitle", model.checkLength(model.getHead()));
                            texts.put("uvTxt1_1", model.checkLength(model.getLevel()));
                            texts.put("uvTxt2_1", model.checkLength(model.getBody()));

                            InputStream uvImageStream = app.getResources().getAssets().open(model.getUvImg());
                            bitmaps.put("uvImageView", BitmapFactory.decodeStream(uvImageStream));
                            uvImageStream.close();

                            hasUvIndex = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            hasUvIndex = false;
                        }
                        break;
                    }
                    case "90003001": { // 血圧予報
                        try {
                            // A ranking of "3" becomes "ランキング: 3位".
                            texts.put("bloodTxt1_1", "ランキング: " + model.checkLength(model.getRanking()) + "位");
                            texts.put("bloodTxt1_2", "５段階評価:" + model.checkLength(model.getRating()));
                            // Only the first line of the body is kept: "a\nb" gives "a". An empty
                            // body gives a one-element array holding "", so lines[0] is still
                            // readable.
                            String[] lines = model.checkLength(model.getBody()).split("\n", 0);
                            texts.put("bloodTxt2_1", lines[0]);

                            InputStream bloodImageStream = app.getResources().getAssets().open(model.getBloodImg());
                            bitmaps.put("bloodImageView", BitmapFactory.decodeStream(bloodImageStream));
                            bloodImageStream.close();

                            hasBloodPressure = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            hasBloodPressure = false;
                        }
                        break;
                    }
                    case "90003002": { // 星座占い
                        try {
                            texts.put("asterismTxt1_1", model.checkLength(model.getHead()));
                            // Same format as above, so a ranking of "1" becomes "ランキング: 1位".
                            texts.put("asterismTxt1_2", "ランキング: " + model.checkLength(model.getRanking()) + "位");
                            texts.put("asterismTxt2_1", model.checkLength(model.getBody()));

                            InputStream asterismImageStream = app.getResources().getAssets().open(model.getAsterismImg());
                            bitmaps.put("asterismImageView", BitmapFactory.decodeStream(asterismImageStream));
                            asterismImageStream.close();

                            hasAsterism = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            hasAsterism = false;
                        }
                        break;
                    }
                    case "90003003": { // 今日の運勢
                        try {
                            // This category loads no image, so its flag depends only on the texts.
                            texts.put("fortuneTxt1_1", model.checkLength(model.getHead()));
                            texts.put("fortuneTxt2_1", model.checkLength(model.getBody()));

                            hasFortune = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            hasFortune = false;
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // An exception here ends the whole loop, so later responses are not read, while flags
            // set by earlier ones stay true.
            e.printStackTrace();
        }
    }

}
