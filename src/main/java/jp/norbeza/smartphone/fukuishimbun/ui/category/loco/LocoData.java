/*
 * Holds one Loco item received as string key/value pairs and turns it into display text and asset
 * image names. Values arrive through fillFrom or putValue, which dispatch each key to a field, and
 * setDataType picks the layout used by getDisplayText and buildDescription; both unbox dataType,
 * so it must be set before either is called. Weather and UV codes are 1-based numbers read from
 * parallel file-name and title arrays at index code minus one, while zodiac and blood-type names
 * held in head map to their own icons. Images are kept as compressed bytes so the Serializable
 * object carries no Bitmap.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.category.loco;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Set;

import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;

/**
 * Loco課のデータクラス
 * 		Loco課で取得したデータ書き込みと、表示用データの取出が可能となる
 */
public class LocoData implements Serializable {

	private static final String TAG = "LocoData";
	static private final long serialVersionUID = 4959288969631187180L;

	// いろいろな情報
	private int count;

	// 紫外線情報
	private String night_uv;
	private String today_uv;

	// みくじ情報
	private String ranking;
	private String rating;

	private String address_city_no;
	/**
	 * Category code switched on by getDisplayText and buildDescription; it has no default and
	 * clear leaves it untouched, so a null value makes both methods throw NullPointerException on
	 * unboxing.
	 */
	private Integer dataType;
	private String newsId;
	private String head;
	private String body;
	private String announce_date;
	private String category;
	/**
	 * Set only through the "index" key; an empty or null value becomes 1 rather than 0.
	 */
	private int index;
	private String level;
	private String result;
	private String label;

	private String source;

	/**
	 * today and night hold weather codes as strings; getIconCode treats an empty value as code 31
	 * and writes that back into the field.
	 */
	private String today;
	private String night;
	private String total;
	private String today_12_18;
	private String today_18_24;
	private String today_6_12;
	private String today_high;
	private String image_url;
	/**
	 * Weather code read by getTomorrowImageSrc and getTomorrowTitle; it must parse as a number
	 * from 0 to 31, so the empty string left by clear makes both throw NumberFormatException.
	 */
	private String tomorrow;

	private String tomorrow_0_6;
	private String tomorrow_6_12;
	private String tomorrow_12_18;
	private String tomorrow_18_24;
	private String tomorrow_row;
	private String tomorrow_high;
	private String day_after_tomorrow;

	// 血液型占いの解析結果コード
	private int bloodType;


	// POPUPのText
	private String[] popupPlaceText = new String[5];

	// 各ステートごと、画像リソース指定

	private String[] Loco_weather_image_filename_list = new String[]{
										//晴れ系
										"w_Sun.png",			// 晴れ L1
										"w_SunCloudy.png",		// 晴時々曇 L2
										"w_SunRain.png",		// 晴時々雨 L3
										"w_SunSnow.png",		// 晴時々雪 L4
										"w_SunToCloudy.png",	// 晴のち曇 L5
										"w_SunToRain.png",		// 晴のち雨 L6
										"w_SunToSnow.png",		// 晴のち雪 L7
										//曇系
										"w_Cloudy.png",			// 曇り L8
										"w_CloudySun.png",		// 曇時々晴 L9
										"w_CloudyRain.png",		// 曇時々雨 L10
										"w_CloudySnow.png",		// 曇時々雪 L11
										"w_CloudyToSun.png",	// 曇のち晴 L12
										"w_CloudyToRain.png",	// 曇のち雨 L13
										"w_CloudyToSnow.png",	// 曇のち雪 L14
										//雨系
										"w_Rain.png",			// 雨 L15
										"w_RainSun.png",  		// 雨時々晴 L16
										"w_RainCloudy.png",		// 雨時々曇 L17
										"w_RainSnow.png",		// 雨時々雪 L18
										"w_RainToSun.png",		// 雨のち晴 L19
										"w_RainToCloudy.png",	// 雨のち曇 L20
										"w_RainToSnow.png",		// 雨のち雪 L21
										// 雪系
										"w_Storm.png",			// 暴風雨 L22
										"w_Snow.png",			// 雪 L23
										"w_SnowSun.png",		// 雪時々晴 L24
										"w_SnowCloudy.png",		// 雪時々曇 L25
										"w_SnowRain.png",		// 雪時々雨 L26
										"w_SnowToSun.png",		// 雪のち晴 L27
										"w_SnowToCloudy.png",	// 雪のち曇 L28
										"w_SnowToRain.png",		// 雪のち雨 L29
										// 嵐
										"w_Tempest.png",		// 暴風雪  L30
									    // nodata 31
										"w_nodata.png",
									   };

	// POPUPのTitle
	// 各ステートごと、タイトルのリソース指定
	private String[] Loco_weather_title_name = new String[]{
											//晴れ系
											"晴れ",				// 晴れ L1
											"晴れ時々曇り",		// 晴時々曇 L2
											"晴れ時々雨",		// 晴時々雨 L3
											"晴れ時々雪",		// 晴時々雪 L4
											"晴れのち曇り",		// 晴のち曇 L5
											"晴れのち雨",		// 晴のち雨 L6
											"晴れのち雪",		// 晴のち雪 L7
											//曇系
											"曇り",				// 曇り L8
											"曇り時々晴れ",		// 曇時々晴 L9
											"曇り時々雨",		// 曇時々雨 L10
											"曇り時々雪",		// 曇時々雪 L11
											"曇りのち晴れ",		// 曇のち晴 L12
											"曇りのち雨",		// 曇のち雨 L13
											"曇りのち雪",		// 曇のち雪 L14
											//雨系
											"雨",				// 雨 L15
											"雨時々晴れ",  		// 雨時々晴 L16
											"雨時々曇り",		// 雨時々曇 L17
											"雨時々雪",			// 雨時々雪 L18
											"雨のち晴れ",		// 雨のち晴 L19
											"雨のち曇り",		// 雨のち曇 L20
											"雨のち雪",			// 雨のち雪 L21
											// 雪系
											"暴風雨",			// 暴風雨 L22
											"雪",				// 雪 L23
											"雪時々晴れ",		// 雪時々晴 L24
											"雪時々曇り",		// 雪時々曇 L25
											"雪時々雨",			// 雪時々雨 L26
											"雪のち晴れ",		// 雪のち晴 L27
											"雪のち曇り",		// 雪のち曇 L28
											"雪のち雨",			// 雪のち雨 L29
											// 嵐
											"暴風雪",			// 暴風雪  L30
										    // nodata 31
											"情報なし",
										   };

	/**
	 * Indexed by UV level minus one: levels 1 to 5 give uv_01 to uv_05, and level 6, which
	 * getTodayUvNo returns when no value is present, picks the last entry; Loco_uv_title_name
	 * follows the same order.
	 */
	private String[] Loco_uv_image_filename_list = new String[]{
										//紫外線
										"uv_01.png",			// 弱い L1
										"uv_02.png",			// 中程度 L2
										"uv_03.png",			// 強い L3
										"uv_04.png",			// 非常に強い L4
										"uv_05.png",			// 極度に強い L5
										"uv_noSelect.png",
									   };

	// POPUPのTitle
	// 各ステートごと、タイトルのリソース指定
	private String[] Loco_uv_title_name = new String[]{
											//紫外線
											"弱い",				// L1
											"中程度",			// L2
											"強い",				// L3
											"非常に強い",		// L4
											"極度に強い",		// L5
											"--",
										   };


	/**
	 * Ordered A, B, O, AB to match getBloodType codes 1 to 4, read at code minus one.
	 */
	private String[] Loco_uranai_image_filename_list = new String[]{
										//「血液型」のイメージ
										"bc_a_icon.png",
										"bc_b_icon.png",
										"bc_o_icon.png",
										"bc_ab_icon.png",
									   };

	// Loco データ保持用変数
	private byte[] imageBinary;

	/**
	 * 取得済み
	 */
	private static final int STATUS_ALREADY = 1;

	/**
	 * 取得状態
	 */
	private int status;

	private View.OnClickListener		onClickListener;
	

	/**
	 * Starts from clear so the string fields read by the getters are empty rather than null.
	 */
	public LocoData() {
		clear();
	}

	/*
	 *  get/putメソッド
	 */
	private int getBloodType() {
		// 0 means head matched none of the four lowercase codes; getUranaiImage then returns an
		// empty file name.
		int retCode = 0;

		if ("a".equals(getHead()))  		retCode = 1;
		else if ("b".equals(getHead()))  	retCode = 2;
		else if ("o".equals(getHead()))  	retCode = 3;
		else if ("ab".equals(getHead()))  	retCode = 4;

		return retCode;
	}

	public int getCount() {
		return count;
	}

	public String getRanking() {
		// Only null becomes "-" and is stored back; an empty string, which clear sets, is returned
		// as is.
		if (this.ranking == null) {
			this.ranking = "-";
		}
		
		return this.ranking;
	}

	public String getRating() {
		if (this.rating == null) {
			this.rating = "-";
		}
		
		return this.rating;
	}

	public String getResult() {
		return this.result;
	}

	public String getSource() {
		return source;
	}

	public String getAnnounce_date() {
		return announce_date;
	}

	public String formatAnnounce_date() {
		// Parsing runs first, so a value the pattern rejects yields an empty result even when it
		// is long enough for the substring path below.
		Date date = getAnnounceDate();
		if (date == null) {
			return "";
		}
		SimpleDateFormat f = new SimpleDateFormat("MM/dd HH:mm");
		String formatedDateString = f.format(date);

		// For strings longer than 11 characters the formatted value is discarded and rebuilt from
		// the raw text at fixed positions [4,6), [6,8), [8,10) and [10,12), joined by '/', ' ' and
		// ':', so the device time zone used by SimpleDateFormat plays no part in that output.
		if(announce_date.length() > 11){
			formatedDateString = "";
			formatedDateString += (announce_date.substring(4, 6) + "/");
			formatedDateString += (announce_date.substring(6, 8) + " ");
			formatedDateString += (announce_date.substring(8, 10) + ":");
			formatedDateString += (announce_date.substring(10, 12));
		}

		return formatedDateString;
	}

	public String getDescription() {

			// Passes 0 so no category label is prefixed.
			return buildDescription(0);
		}

	public String getToday() {
		return today;
	}

	public String getToday_6_12() {
		return today_6_12;
	}

	public String getToday_12_18() {
		return today_12_18;
	}

	public String getToday_18_24() {
		return today_18_24;
	}

	public String getToday_high() {
		return today_high;
	}

	public String getToday_uv() {
		return today_uv;
	}

	public String getTomorrow() {
		return tomorrow;
	}

	public String getTomorrow_0_6() {
		return tomorrow_0_6;
	}

	public String getTomorrow_6_12() {
		return tomorrow_6_12;
	}

	public String getTomorrow_12_18() {
		return tomorrow_12_18;
	}

	public String getTomorrow_18_24() {
		return tomorrow_18_24;
	}

	public String getTomorrow_row() {
		return tomorrow_row;
	}

	public String getTomorrow_high() {
		return tomorrow_high;
	}

	public String getTomorrowImageSrc() {

			String ret = "";
			// Codes start at 1, so code n reads index n-1; for example "15" reads index 14,
			// w_Rain.png. Code 0 is left alone and reads index 0, the same entry as code 1, and a
			// code above 31 falls outside the array.
			int imgNo = Integer.parseInt(tomorrow);
			DebugLog.debug(DebugLog.getCallerLocation(), "imgNo=[" + imgNo + "]");

			if (imgNo >= 1) {
				imgNo = imgNo - 1;
			}

			ret = Loco_weather_image_filename_list[imgNo];

			return ret;
		}

	public String getTomorrowTitle() {

			String ret = "";
			// Same mapping as getTomorrowImageSrc but against the parallel title array, so "15"
			// gives 雨.
			int imgNo = Integer.parseInt(tomorrow);
			DebugLog.debug(DebugLog.getCallerLocation(), "imgNo=[" + imgNo + "]");

			if (imgNo >= 1) {
				imgNo = imgNo - 1;
			}

			ret = Loco_weather_title_name[imgNo];

			return ret;
		}

	public String getTotal() {
		return total;
	}

	public String getUvImageSrc() {

		// getTodayUvNo returns 6 when today_uv is null, empty or "999", which lands on
		// uv_noSelect.png; "3" reads index 2, uv_03.png.
		int code = getTodayUvNo();

			String ret = "";
			int uvIconNum = code;
			DebugLog.debug(DebugLog.getCallerLocation(), "uvIconNum=[" + uvIconNum + "]");

			if (uvIconNum >= 1) {
				uvIconNum = uvIconNum - 1;
			}

			ret = Loco_uv_image_filename_list[uvIconNum];

			return ret;
		}

	public String getUvTitle() {

			String ret = "";

			// Uses the same level-to-index rule as getUvImageSrc, so a missing value shows "--".
			int code = getTodayUvNo();
			int uvIconNum = code;
			DebugLog.debug(DebugLog.getCallerLocation(), "uvIconNum=[" + uvIconNum + "]");

			if (uvIconNum >= 1) {
				uvIconNum = uvIconNum - 1;
			}

			ret = Loco_uv_title_name[uvIconNum];

			return ret;
		}


	/**
	 * Resets status to 0 and the text fields read by the weather, UV and fortune getters to empty
	 * strings; newsId, dataType, index, level, source, label, image_url, address_city_no,
	 * imageBinary and the listener keep their values.
	 */
	public void clear() {

		this.status = 0;

		this.ranking = "";
		this.today_uv = "";
		this.night_uv = "";

		this.category = "";
		this.announce_date = "";
		this.body = "";
		this.head = "";
		this.total = "";
		this.today = "";
		this.night = "";
		this.result = "";
		this.rating = "";
		this.today_high = "";
		this.today_18_24 = "";
		this.today_6_12 = "";
		this.today_12_18 = "";
		this.tomorrow_high = "";
		this.tomorrow_row = "";
		this.tomorrow_18_24 = "";
		this.tomorrow_12_18 = "";
		this.tomorrow_6_12 = "";
		this.tomorrow_0_6 = "";
		this.tomorrow = "";
		this.day_after_tomorrow= "";
	}

	public String getCategoryTitle() {
		String ret = "";

		// getIconCode prefers today over night; with today empty and night "8" the code is 8, read
		// at index 7 as 曇り.
		int imgNo = getIconCode();
		DebugLog.debug(DebugLog.getCallerLocation(), "imgNo=[" + imgNo + "]");

		if(imgNo>=1){
			imgNo = imgNo -1;
		}

		ret = Loco_weather_title_name[imgNo];

		return ret;
	}

	public int getAsterismNo() {
		int uranaiNum = 0;

		// equals is called on the field itself, so a null head throws here, whereas getBloodType
		// compares from the constant side and tolerates null.
		if(this.head.equals("牡羊座")){
			uranaiNum = 1;
		}else if(this.head.equals("牡牛座")){
			uranaiNum = 2;
		}else if(this.head.equals("双子座")){
			uranaiNum = 3;
		}else if(this.head.equals("蟹座")){
			uranaiNum = 4;
		}else if(this.head.equals("獅子座")){
			uranaiNum = 5;
		}else if(this.head.equals("乙女座")){
			uranaiNum = 6;
		}else if(this.head.equals("天秤座")){
			uranaiNum = 7;
		}else if(this.head.equals("蠍座")){
			uranaiNum = 8;
		}else if(this.head.equals("射手座")){
			uranaiNum = 9;
		}else if(this.head.equals("山羊座")){
			uranaiNum = 10;
		}else if(this.head.equals("水瓶座")){
			uranaiNum = 11;
		}else if(this.head.equals("魚座")){
			uranaiNum = 12;
		}else{
			// 13 marks an unrecognised name; getAsterismImage returns an empty file name for it.
			uranaiNum = 13;
		}
		return uranaiNum;
	}

	/**
	 * Picks the weather code shown for this item. An empty today is stored back as "31" and night
	 * is read instead, so night must then hold a number. An empty night is also set to "31", and a
	 * non-empty today still wins in that case.
	 */
	public int getIconCode() {

		int retNo=31;   // 31=実数値なし！

		if(today.equals("")){
			today = "31";
		}
		if(night.equals("")){
			night = "31";
		}


		if(today.equals("31")){
			// 今日データなし=今夜データ確認
			retNo = Integer.parseInt(night);
		}else{
			// 今日データ有=今日データ優先で確認
			retNo = Integer.parseInt(today);
		}

		return retNo;
	}

	/**
	 * True only when status equals STATUS_ALREADY; within this class only clear assigns status,
	 * and it sets 0.
	 */
	public boolean isActive() {
		return status == STATUS_ALREADY;
	}

	/**
	 * Dispatches on the exact, case-sensitive key; each match stores the value and returns, and a
	 * key matching none is logged as an error and dropped. Only "index" converts its value, so a
	 * non-numeric index throws NumberFormatException to the caller.
	 */
	public void putValue(String key, String value) {
		if ("newsId".equals(key)) {
			this.newsId = value;
			return;
		}

		if ("head".equals(key)) {
			this.head = value;
			return;
		}

		if ("body".equals(key)) {
			this.body = value;
			return;
		}

		if ("announce_date".equals(key)) {
			this.announce_date = value;
			return;
		}
		if ("category".equals(key)) {
			this.category = value;
			return;
		}
		if ("night_uv".equals(key)) {
			this.night_uv = value;
			return;
		}

		if ("today_uv".equals(key)) {
			this.today_uv = value;
			return;
		}

		if ("ranking".equals(key)) {
			this.ranking = value;
			return;
		}

		if ("rating".equals(key)) {
			this.rating = value;
			return;
		}
		if ("result".equals(key)) {
			this.result = value;
			return;
		}


		if ("night".equals(key)) {
	       	this.night = value;
	       	return;
		}

		if ("today".equals(key)) {
	       	this.today = value;
	       	return;
		}

		if ("total".equals(key)) {
	       	this.total = value;
	       	return;
		}

		if ("today_12_18".equals(key)) {
	       	this.today_12_18 = value;
	       	return;
		}

		if ("today_18_24".equals(key)) {
	       	this.today_18_24 = value;
	       	return;
		}

		if ("today_6_12".equals(key)) {
	       	this.today_6_12 = value;
	       	return;
		}

		if ("today_high".equals(key)) {
	       	this.today_high = value;
	       	return;
		}

		if ("image_url".equals(key)) {
	       	this.image_url = value;
	       	return;
		}

		//----------------------------------------------------

		if ("address_city_no".equals(key)) {
	       	this.address_city_no = value;
	       	return;
		}

		//----------------------------------------------------

		if ("tomorrow".equals(key)) {
	       	this.tomorrow = value;
	       	return;
		}

		if ("tomorrow_0_6".equals(key)) {
	       	this.tomorrow_0_6 = value;
	       	return;
		}

		if ("tomorrow_6_12".equals(key)) {
	       	this.tomorrow_6_12 = value;
	       	return;
		}

		if ("tomorrow_12_18".equals(key)) {
	       	this.tomorrow_12_18 = value;
	       	return;
		}

		if ("tomorrow_18_24".equals(key)) {
	       	this.tomorrow_18_24 = value;
	       	return;
		}

		if ("tomorrow_row".equals(key)) {
	       	this.tomorrow_row = value;
	       	return;
		}

		if ("tomorrow_high".equals(key)) {
	       	this.tomorrow_high = value;
	       	return;
		}

		if ("day_after_tomorrow".equals(key)) {
	       	this.day_after_tomorrow = value;
	       	return;
		}

		//----------------------------------------------------
		if ("level".equals(key)) {
	       	this.level = value;
	       	return;
		}

		if ("index".equals(key)) {
			if (value != null && !"".equals(value)) {
				this.index = Integer.parseInt(value);
			} else {
				this.index = 1;
			}
	       	return;
		}
		//----------------------------------------------------
		if ("source".equals(key)) {
	       	this.source = value;
	       	return;
		}

		DebugLog.error(TAG,
				"Locoデータで想定していないタグが出現！ key=[" + key + "] val=["
						+ value + "]");
	}

	/**
	 * Returns str unchanged when it has at least one character, otherwise "--"; a null str throws
	 * at the length check.
	 */
	public String replace(String str) {
		DebugLog.debug(DebugLog.getCallerLocation(),
				"str=["+str+"]");
		
		if (str.length() >=1) {
			return str;
		}
		return "--";
	}

	public void setImage(Object image) {
		// A Bitmap is compressed to PNG bytes so the Serializable object holds only a byte array;
		// any other argument must already be a byte[] or null, or the cast throws
		// ClassCastException.
		if (image instanceof Bitmap) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			((Bitmap) image).compress(Bitmap.CompressFormat.PNG, 75, bos);
			this.imageBinary = bos.toByteArray();
		}
		else {
			this.imageBinary = (byte[]) image;
		} 
	}
	
	public void setDataType(Integer dataType) {
		this.dataType = dataType;
	}

	private int getTodayUvNo() {

		int retNo=6;

		String str = getToday_uv();
		// Null, empty and "999" all count as no data and keep 6; any other value must parse as an
		// integer from 0 to 6 for the array lookups in getUvImageSrc and getUvTitle.
		if(str!=null && !str.equals("") && !str.equals("999") && str.length()!=0){
			retNo = Integer.parseInt(str);
		}

		return retNo;
	}

	public void fillFrom(LinkedHashMap<String, String> locoDataMap) {
		
		// Keys are visited in the map's insertion order; null or empty keys are skipped, and any
		// exception from putValue, such as a bad index value, is swallowed so the remaining keys
		// are still stored.
		Set<String> keys = locoDataMap.keySet();
		for(String key: keys){
			if(key!=null && key.length()>0) {
				try {
					putValue(key, locoDataMap.get(key));
				} catch(Exception e) {
					
				}
			}
		}
	}

	/**
	 * Writes the display label, such as "AB型" for head "ab", into slot 0 of the caller's array,
	 * which needs at least one element, and returns code 1 to 4, or 99 with an empty label when
	 * head matches none.
	 */
	public int resolveBloodType(String[] formatedStringArray) {

		int retCode = 0;
		String formatedStr ="";

		if ("a".equals(getHead()))  		{retCode = 1;	formatedStr ="A型";}
		else if ("b".equals(getHead()))  	{retCode = 2;	formatedStr ="B型";}
		else if ("o".equals(getHead()))  	{retCode = 3;	formatedStr ="O型";}
		else if ("ab".equals(getHead()))  	{retCode = 4;	formatedStr ="AB型";}
		else {retCode = 99;	formatedStr ="";}

		formatedStringArray[0] = formatedStr;

		return retCode;
	}

	/**
	 * 外部よりクリックリスナーを設定
	 * @param onClickListener
	 */
	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public View.OnClickListener getOnClickListener() {
		return onClickListener;
	}

	public String getDisplayText() {
		
		String retStr = new String();
		
		// Every case starts from body; only code 90003002 appends a newline and total.
		switch(dataType) {
		case 90002001: // UV
			retStr = body;
			break;
		case 90003001: // 血液
			retStr = body;
			break;
		case 90003002: // 占い
			retStr = body;
			retStr += "\n" + this.getTotal();
			break;
		
		case 90004000: // 天気
			retStr = body;
			break;
			
		default:
			retStr = body;
			break;
		}
			
		return retStr;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}	
	
	
	/**
	 * Returns head, or for the blood-type code the resolved label, optionally preceded by a
	 * category title; addTitleFlag above 0 adds the title and any other value omits it.
	 */
	public String buildDescription(int addTitleFlag) {

		String title = new String();
		String description = new String();

		switch (dataType) {
			case 90002001: // UV
				if (addTitleFlag > 0) {
					title = "紫外線情報:  ";
				}
				description = title + head;
				break;
			case 90003001:
				String[] bloodTypeText = new String[1];
				// Also stores the code in the bloodType field as a side effect; the text shown
				// comes from the array slot, not directly from head.
				bloodType = resolveBloodType(bloodTypeText);

				if (addTitleFlag > 0) {
					title = "血液型:  ";
				}
				description = title + bloodTypeText[0];
				break;
			case 90003002:
				if (addTitleFlag > 0) {
					title = "星座占い:   ";
				}
				description = title + head ;
				description += " ";
				description += this.getRanking() + "位　総合運 評価:" + this.getRating();
				break;
			case 90003003:
				if (addTitleFlag > 0) {
					title = "おみくじ:  ";
				}
				description = title + head;
				break;
			case 90004000:
				if (addTitleFlag > 0) {
					title = "天気:  ";
				}
				description = title + head;
				break;
			default:
				// Codes not listed get head alone, whatever the flag.
				description = head;
				break;

		}

		return description;
	}	
	
	public Bitmap getImage() {
		// Decodes the stored bytes afresh on each call; decodeByteArray itself returns null for
		// bytes it cannot decode.
		if (imageBinary == null) {
			return null;
		}
		return BitmapFactory.decodeByteArray(imageBinary, 0, imageBinary.length);
	}

	/**
	 * アセットフォルダ配下のパスを取得する
	 * 
	 * @return アセットフォルダのパス
	 */
	public String getAssetPath() {
		return "/android_asset/";
	}

	public String getBody() {
		return body;
	}

	public String getCategory() {
		return category;
	}
	
	public String getLabel() {
		return label;
	}
	public Date getAnnounceDate() {
		Date date = null;

		// The pattern expects year, month and day digits, a literal T, time digits and a numeric
		// zone offset; a mismatch is printed and null returned, which formatAnnounce_date turns
		// into an empty string.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd'T'HHmmssZZZZ");
		try {
			date = df.parse(announce_date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return date;
	}

	public String getDay_after_tomorrow() {
		return day_after_tomorrow;
	}
	
	public String getHead() {
		return head;
	}

	public String getNewsId() {
		return newsId;
	}

	public int getIndex() {
		return index;
	}

	public String getLevel() {
		return level;
	}

	public String getUranaiImage() {
		int uranaiNum = getBloodType();

		DebugLog.debug(DebugLog.getCallerLocation(), "uranaiIconNum=[" + uranaiNum + "]");
		// Codes 1 to 4 read index code minus one; 0, for an unknown or null head, gives an empty
		// name.
		if(uranaiNum >= 1){
			return Loco_uranai_image_filename_list[uranaiNum - 1];
		}else{
			return "";
		}

	}

	public String getAsterismImage() {
		int asterismNum = getAsterismNo();

		DebugLog.debug(DebugLog.getCallerLocation(), "asterismIconNum=[" + asterismNum + "]");
		// 13 means head was not a known sign; otherwise the number is zero-padded to two digits,
		// so 蟹座 gives horoscopes04.png.
		if(asterismNum >= 13){
			return "";
		}else{
			return "horoscopes" + String.format("%02d", asterismNum) + ".png";
		}

	}

	public String getCategoryImageSrc() {

		String ret = "";

		// Same code and index rule as getCategoryTitle but against the file-name list, so today
		// "1" gives w_Sun.png; a non-numeric today or night throws NumberFormatException inside
		// getIconCode.
		int imgNo = getIconCode();
		DebugLog.debug(DebugLog.getCallerLocation(), "imgNo=[" + imgNo + "]");

		if(imgNo>=1){
			imgNo = imgNo -1;
		}

		ret = Loco_weather_image_filename_list[imgNo];

		return ret;
	}

	public String getNight() {
		return night;
	}

	public String getNight_uv() {
		return night_uv;
	}

}
