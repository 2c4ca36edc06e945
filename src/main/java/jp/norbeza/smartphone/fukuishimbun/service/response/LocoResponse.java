/*
 * Holds one weather, UV, blood-type or horoscope entry read from JSON by Gson, where a field's
 * name or its @SerializedName key gives the JSON key, and turns its raw codes into asset icon file
 * names and Japanese display text. Lombok @Data supplies accessors for the fields, except that the
 * hand-written getRanking and getRating replace null with "-". The weather getters go through
 * checkWeatherImg, which rewrites today and night before reading them. Every icon and text lookup
 * turns a 1-based code into an index into a pair of parallel arrays. The head field is read both
 * as a blood-type letter and as a zodiac name, so which helpers fit depends on the entry.
 */
package jp.norbeza.smartphone.fukuishimbun.service.response;

import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;

import lombok.Data;

import com.google.gson.annotations.SerializedName;

@Data
public class LocoResponse {

    private String category;
    private String head;
    private String announce_date;

    /**
     * Weather codes kept as strings; the lookups parse them with Integer.parseInt, so a
     * non-numeric value throws NumberFormatException.
     */
    private String today;
    private String night;
    private String tomorrow;
    @SerializedName("day_after_tomorrow")
    private String dayAfterTomorrow;
    @SerializedName("today_6_12")
    private String today0612;
    @SerializedName("today_12_18")
    private String today1218;
    @SerializedName("today_18_24")
    private String today1824;
    @SerializedName("tomorrow_0_6")
    private String tomorrow0006;
    @SerializedName("tomorrow_6_12")
    private String tomorrow0612;
    @SerializedName("tomorrow_12_18")
    private String tomorrow1218;
    @SerializedName("tomorrow_18_24")
    private String tomorrow1824;

    @SerializedName("today_high")
    private String todayHigh;
    @SerializedName("tomorrow_row")
    private String tomorrowRow;
    @SerializedName("tomorrow_high")
    private String tomorrowHigh;

    private String body;
    private String source;
    private String date;

    /**
     * Expected to hold "1" to "5" for a UV level, or empty or "999" when there is no level;
     * checkUvNum and createUVString read it.
     */
    private String today_uv;
    private String night_uv;
    private String index;
    private String level;
    private String ranking;
    private String total;
    private String rating;

    /*
     * 天気アイコンのファイル名
     * 31:情報なし
     */
    private String[] weatherIconList = {
            "w_Sun.png", // 01 晴れ
            "w_SunCloudy.png", // 02 晴れ時々曇り
            "w_SunRain.png", // 03 晴れ時々雨
            "w_SunSnow.png", // 04 晴れ時々雪
            "w_SunToCloudy.png", // 05 晴れのち曇り
            "w_SunToRain.png", // 06 晴れのち雨
            "w_SunToSnow.png", // 07 晴れのち雪
            "w_Cloudy.png", // 08 曇り
            "w_CloudySun.png", // 09 曇り時々晴れ
            "w_CloudyRain.png", // 10 曇り時々雨
            "w_CloudySnow.png", // 11 曇り時々雪
            "w_CloudyToSun.png", // 12 曇りのち晴れ
            "w_CloudyToRain.png", // 13 曇りのち雨
            "w_CloudyToSnow.png", // 14 曇りのち雪
            "w_Rain.png", // 15 雨
            "w_RainSun.png", // 16 雨時々晴れ
            "w_RainCloudy.png", // 17 雨時々曇り
            "w_RainSnow.png", // 18 雨時々雪
            "w_RainToSun.png", // 19 雨のち晴れ
            "w_RainToCloudy.png", // 20 雨のち曇り
            "w_RainToSnow.png", // 21 雨のち雪
            "w_Storm.png", // 22 暴風雨
            "w_Snow.png", // 23 雪
            "w_SnowSun.png", // 24 雪時々晴れ
            "w_SnowCloudy.png", // 25 雪時々曇り
            "w_SnowRain.png", // 26 雪時々雨
            "w_SnowToSun.png", // 27 雪のち晴れ
            "w_SnowToCloudy.png", // 28 雪のち曇り
            "w_SnowToRain.png", // 29 雪のち雨
            "w_Tempest.png", // 30 暴風雪
            "w_nodata.png", // 31 情報なし
    };

    /*
     * 天気アイコンの説明
     * 31:情報なし
     */
    private String[] weatherInfoList = {
            "晴れ", "晴れ時々曇り", "晴れ時々雨", "晴れ時々雪",
            "晴れのち曇り", "晴れのち雨", "晴れのち雪",
            "曇り", "曇り時々晴れ", "曇り時々雨", "曇り時々雪",
            "曇りのち晴れ", "曇りのち雨", "曇りのち雪",
            "雨", "雨時々晴れ", "雨時々曇り", "雨時々雪",
            "雨のち晴れ", "雨のち曇り", "雨のち雪",
            "暴風雨",
            "雪", "雪時々晴れ", "雪時々曇り", "雪時々雨",
            "雪のち晴れ", "雪のち曇り", "雪のち雨",
            "暴風雪",
            "情報なし"};

    /*
     * 紫外線UV・血液型アイコン
     */
    private String[] uvIconList = {"uv_01.png",
            "uv_02.png",
            "uv_03.png",
            "uv_04.png",
            "uv_05.png",
            "uv_noSelect.png"
    };
    /**
     * Parallel to uvIconList: the same index gives the icon and its label, and index 5 is the
     * no-data entry.
     */
    private String[] uvTextList = {"弱い",
            "中程度",
            "強い",
            "非常に強い",
            "極度に強い",
            "--"
    };

    /**
     * Order a, b, o, ab matches codes 1 to 4 from checkBloodNum.
     */
    private String[] bloodList = {"bc_a_icon.png",
            "bc_b_icon.png",
            "bc_o_icon.png",
            "bc_ab_icon.png"
    };


    // 天気アイコン画像のURL取得
    public String getImagePath() {
        return "/android_asset/";
    }

    // ランキング取得（未設定時は "-"）
    public String getRanking() {
        // The "-" is stored back into the field, so later reads, including the Lombok toString and
        // equals, see "-" instead of null.
        if (ranking == null) {
            ranking = "-";
        }
        return ranking;
    }

    // 評価取得（未設定時は "-"）
    public String getRating() {
        if (rating == null) {
            rating = "-";
        }
        return rating;
    }

    // 天気画像有無確認
    public int checkWeatherImg() {
        int imgNo;

        // today falls back to night whenever it is empty or "31", so night must then hold a
        // numeric code or parseInt throws. An empty night is defaulted as well, and a null today
        // throws here.
        if (today.equals("")) {
            today = "31";
        }
        if (night.equals("")) {
            night = "31";
        }

        if (today.equals("31")) {
            imgNo = Integer.parseInt(night);
        } else {
            imgNo = Integer.parseInt(today);
        }

        return imgNo;
    }

    // 明日の天気画像URL取得

    /**
     * 明日の天気アイコン取得
     * @return img URL
     */
    public String getTomorrowWeatherImg() {
        int imgNo = Integer.parseInt(tomorrow);
        DebugLog.debug(DebugLog.getCallerLocation(), "imgNo=[" + imgNo + "]");

        // Code 0 is left at 0 and so shows the same entry as code 1, while codes above 31 or below
        // 0 throw ArrayIndexOutOfBoundsException. For example, tomorrow "15" gives index 14,
        // "w_Rain.png".
        if (imgNo >= 1) {
            imgNo = imgNo - 1;
        }
        return weatherIconList[imgNo];
    }

    /**
     * 明日の天気説明文取得
     * @return weather text
     */
    public String getTomorrowWeatherInfo() {
        // Same code-to-index rule as getTomorrowWeatherImg, applied to weatherInfoList, so "15"
        // gives "雨".
        int imgNo = Integer.parseInt(tomorrow);
        DebugLog.debug(DebugLog.getCallerLocation(), "imgNo=[" + imgNo + "]");

        if (imgNo >= 1) {
            imgNo = imgNo - 1;
        }
        return weatherInfoList[imgNo];
    }

    // 天気アイコン画像URL取得
    public String getWeatherImg() {
        // For example, today "" and night "8": checkWeatherImg sets today to "31" and parses
        // night, giving 8 and index 7, "w_Cloudy.png".
        int imgNo = checkWeatherImg();
        DebugLog.debug(DebugLog.getCallerLocation(), "imgNo=[" + imgNo + "]");
        if (imgNo >= 1) {
            imgNo = imgNo - 1;
        }
        return weatherIconList[imgNo];
    }

    /**
     * 天気説明文取得
     * @return weather text
     */
    public String getWeatherInfo() {
        // Calling checkWeatherImg again is harmless, because the fields it rewrote are already
        // "31" or numeric.
        int imgNo = checkWeatherImg();
        DebugLog.debug(DebugLog.getCallerLocation(), "imgNo=[" + imgNo + "]");
        if (imgNo >= 1) {
            imgNo = imgNo - 1;
        }
        return weatherInfoList[imgNo];
    }

    // 星座アイコン画像URL取得
    public String getAsterismImg() {
        int imgNo = changeHoroscopeImg();

        // Codes 1 to 12 give "horoscopes01.png" to "horoscopes12.png", with two-digit zero padding
        // from %02d. Code 13 means no zodiac match, so it returns an empty string.
        if (imgNo >= 13) { return ""; }
            return String.format("horoscopes%02d.png", imgNo);
    }

    // 血液型有無確認
    private int checkBloodNum() {
        int num;
        // Each comparison calls equals on the literal, so a null head falls through to 0 instead
        // of throwing.
        String Blood = getHead();

        if ("a".equals(Blood)) {
            num = 1;
        } else if ("b".equals(Blood)){
            num = 2;
        } else if ("o".equals(Blood)){
            num = 3;
        } else if ("ab".equals(Blood)){
            num = 4;
        } else {
            num = 0;
        }
        return num;
    }

    // 血液型アイコン画像URL取得
    public String getBloodImg() {
        int num = checkBloodNum();

        // 0 means head is not a known blood type, so it returns an empty name instead of indexing
        // the array.
        if (num >= 1) {
            num = num - 1;
        } else {
            return "";
        }

        return bloodList[num];
    }

    // 紫外線有無確認
    private int checkUvNum() {
        int num;
        String uv = getToday_uv();

        // A missing value maps to 6, which becomes index 5, the "uv_noSelect.png" and "--"
        // entries. Any other text must parse as an integer.
        if (uv == null || "".equals(uv) || "999".equals(uv) || uv.length() == 0) {
            num = 6;
        } else {
            num = Integer.parseInt(uv);
        }

        return num;
    }

    // 紫外線アイコン画像URL取得
    public String getUvImg() {
        int num = checkUvNum();
        // For example, "3" gives index 2, "uv_03.png". "0" stays at index 0 like "1", and values
        // above 6 throw ArrayIndexOutOfBoundsException.
        if (num >= 1) {
            num = num - 1;
        }

        return uvIconList[num];
    }

    // 紫外線説明文取得
    public String getUvInfo() {
        int num = checkUvNum();
        if (num >= 1) {
            num = num - 1;
        }
        return uvTextList[num];
    }

    // 星座有無確認（1〜12:星座 13:該当なし）
    public int changeHoroscopeImg() {
        int asterismNum = 0;
        String ast = getHead();
        // Unlike checkBloodNum, this calls equals on head itself, so a null head throws
        // NullPointerException.
        if (ast.equals("牡羊座")) {
            asterismNum = 1;
        }else if (ast.equals("牡牛座")) {
            asterismNum = 2;
        }else if (ast.equals("双子座")) {
            asterismNum = 3;
        }else if (ast.equals("蟹座")) {
            asterismNum = 4;
        }else if (ast.equals("獅子座")) {
            asterismNum = 5;
        }else if (ast.equals("乙女座")) {
            asterismNum = 6;
        }else if (ast.equals("天秤座")) {
            asterismNum = 7;
        }else if (ast.equals("蠍座")) {
            asterismNum = 8;
        }else if (ast.equals("射手座")) {
            asterismNum = 9;
        }else if (ast.equals("山羊座")) {
           asterismNum = 10;
        }else if (ast.equals("水瓶座")) {
            asterismNum = 11;
        }else if (ast.equals("魚座")) {
            asterismNum = 12;
        }else {
            asterismNum = 13;
        }
        return asterismNum;
    }

    // 空文字列を "--" に置換
    public String checkLength(String str) {
        DebugLog.debug(DebugLog.getCallerLocation(), "str=[" + str + "]");
        // Empty input becomes "--". A null str throws at the length call, after the debug log line
        // has run.
        if (str.length() < 1) {
            str = "--";
        }
        return str;
    }

    // 血液型アイコンタイトル文字列作成
    public int createBloodTypeTitleString(String[] outputString) {
        // 99 is returned when head is not a known blood type, and outputString[0] is then set to
        // "". The caller must pass an array with at least one slot, and that slot is overwritten.
        int icon = 99;
        String bloodText = "";
        String blood = getHead();
        if ("a".equals(blood)) {
            bloodText = "A型";
            icon = 1;
        } else if ("b".equals(blood)) {
            bloodText = "B型";
            icon = 2;
        } else if ("o".equals(blood)) {
            bloodText = "O型";
            icon = 3;
        } else if ("ab".equals(blood)) {
            bloodText = "AB型";
            icon = 4;
        }

        outputString[0] = bloodText;
        return icon;
    }

    // 血液型アイコン基本文字列作成
    public int createBloodTypeThumnailString(String[] outputThumnail) {
        int icon = createBloodTypeTitleString(outputThumnail);
        String bloodRating = getRating();
        // For example, head "o" and rating "4" give "O型 5段階評価:4" and return 3. An unmatched head
        // leaves the text starting with a space, and 99 is returned.
        outputThumnail[0] += " 5段階評価:" + bloodRating;

        return icon;
    }

    // 紫外線アイコンテキスト文字列作成
    public int createUVString(String[] contentText) {
        String uvText = "レベル: ";
        int icon = 99;

        // The check is against the literal text "null"; a Java null today_uv throws
        // NullPointerException here. Icon numbers are one above the UV level, so no data gives 1
        // and level 5 gives 6.
        if (today_uv.equals("null") || today_uv.equals("") || today_uv.equals("999")) {
            uvText += "--";
            icon = 1;
        } else {

            // Any value not listed, such as "6", leaves the text as "レベル: " and the icon as 99.
            switch (today_uv) {
                case "1":
                    uvText += "弱い";
                    icon = 2;
                    break;
                case "2":
                    uvText += "中程度";
                    icon = 3;
                    break;
                case "3":
                    uvText += "強い";
                    icon = 4;
                    break;
                case "4":
                    uvText += "非常に強い";
                    icon = 5;
                    break;
                case "5":
                    uvText += "極度に強い";
                    icon = 6;
                    break;
            }
        }

        contentText[0] = uvText;
        return icon;
    }

    // 最高気温表示文字列作成
    public String createWeatherText1() {
        String weatherText1 = "";
        // An empty todayHigh gives an empty string, and "30" gives "最高気温: 30℃". A null value
        // throws.
        if (todayHigh.length() > 0) {
            weatherText1 += "最高気温: ";
            weatherText1 += todayHigh;
            weatherText1 += "℃";
        }


        return weatherText1;
    }

    // 天気降水確率表示文字列作成
    public String createWeatherText2() {
        String weatherText2 = "降水確率:\n";

        if (today0612.length() > 0) {
            weatherText2 += "6〜12時:";
            weatherText2 += today0612;
            weatherText2 += "%\n";
        }
        if (today1218.length() > 0) {
            weatherText2 += "12〜18時:";
            weatherText2 += today1218;
            weatherText2 += "%　　";
        }
        if (today1824.length() > 0) {
            weatherText2 += "18〜24時:";
            weatherText2 += today1824;
            weatherText2 += "%";
        }


        return weatherText2;
    }
}
