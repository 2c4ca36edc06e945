/*
 * Serializable plain-object form of a paper issue, carrying the same fields as the Realm model
 * except the category. Every string starts as "" and isTop starts as false. An instance is filled
 * either through the full constructor or by repeated set(key, data) calls whose keys are the field
 * names. setTop then marks it as the current day's issue. getPaperDateFormat gives the same
 * display string as the Realm model's method.
 */
package jp.norbeza.smartphone.fukuishimbun.model;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShimenData implements Serializable {
	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 4959288975631987174L;

	/**
	 * Boxed Boolean, so the full constructor can leave it null.
	 */
	private Boolean isTop = false; /* 当日分判定(既定値はfalse) */
	private String paperID = ""; /* 紙面ID */
	private String paperTitle = ""; /* 紙面タイトル */
	private String paperDate = ""; /* 紙面発行開始日 */
	private String paperOpenDate = ""; /* 紙面公開開始日 */
	private String paperOpenTime = ""; /* 紙面公開開始時間 */
	private String paperCloseDate = ""; /* 紙面公開終了日 */
	private String paperCloseTime = ""; /* 紙面公開終了時間 */
	private String paperAuth = ""; /* 紙面閲覧者権限 */
	private String paperUrl = ""; /* 紙面URL */
	private String paperThumbnail = ""; /* 紙面サムネイル画像URL */
	private String paperThumbnail2 = ""; /* 紙面サムネイル画像URL2 */

	public Boolean getIsTop(){
		return isTop;
	}

    public String getPaperDate(){
        return paperDate;
    }

    public String getPaperDateFormat() {
        String jp = "";
        DateFormat df;
        Date d;

        // A newly built instance holds "" here, so it returns "" without parsing.
        if (paperDate == null || paperDate.length() == 0) {
            return jp;
        } else {
            // SimpleDateFormat is lenient by default, so an out-of-range month such as 13 rolls
            // into the next year instead of failing.
            df = new SimpleDateFormat("yyyyMMdd");
            try {
                d = df.parse(paperDate);
            } catch (ParseException e) {
                e.printStackTrace();
                return jp;
            }
            df = new SimpleDateFormat("MM月dd日 E曜日");
            jp = df.format(d.getTime());
        }
        return jp;
    }

    public String getPaperThumbnail(){
        return paperThumbnail;
    }

    public String getPaperTitle(){
        return paperTitle;
    }

    public String getPaperUrl(){
        return paperUrl;
    }

    public String paperAuth(){
        return paperAuth;
    }

	/**
	 * Keys are matched case-sensitively against the camelCase field names. An unknown key, a null
	 * key, or "isTop" changes nothing. Repeating a key overwrites the earlier value.
	 */
	public void set(String key, String data) {
		if ("paperID".equals(key)) {
			this.paperID = data;
		} else if ("paperTitle".equals(key)) {
			this.paperTitle = data;
		} else if ("paperDate".equals(key)) {
            this.paperDate = data;
		} else if ("paperOpenDate".equals(key)) {
            this.paperOpenDate = data;
		} else if ("paperOpenTime".equals(key)) {
            this.paperOpenTime = data;
		} else if ("paperCloseDate".equals(key)) {
            this.paperCloseDate = data;
		} else if ("paperCloseTime".equals(key)) {
            this.paperCloseTime = data;
		} else if ("paperAuth".equals(key)) {
            this.paperAuth = data;
		} else if ("paperUrl".equals(key)) {
            this.paperUrl = data;
		} else if ("paperThumbnail".equals(key)) {
            this.paperThumbnail = data;
		} else if ("paperThumbnail2".equals(key)) {
            this.paperThumbnail2 = data;
		}
	}

	/**
	 * Only ever sets the flag to true; nothing on this class clears it again.
	 */
	public void setTop() {
		this.isTop = true;
	}
	
	/**
	 * Leaves every field at its default: "" for strings and false for isTop.
	 */
	public ShimenData() {
		super();
	}

	/**
	 * Arguments are assigned as given, so a null argument replaces the "" default.
	 * getPaperDateFormat still guards against a null date.
	 */
	public ShimenData(Boolean isTop, String paperID, 
				String paperTitle, String paperDate, 
				String paperOpenDate, String paperOpenTime, 
				String paperCloseDate, String paperCloseTime,
				String paperAuth, String paperUrl, 
				String paperThumbnail, String paperThumbnail2
				) {
		super();
		this.isTop = isTop;
		this.paperID = paperID;
		this.paperTitle = paperTitle;
		this.paperDate = paperDate;
		this.paperOpenDate = paperOpenDate;
		this.paperOpenTime = paperOpenTime;
		this.paperCloseDate = paperCloseDate;
		this.paperCloseTime = paperCloseTime;
		this.paperAuth = paperAuth;
		this.paperUrl = paperUrl;
		this.paperThumbnail = paperThumbnail;
		this.paperThumbnail2 = paperThumbnail2;
	}

}
