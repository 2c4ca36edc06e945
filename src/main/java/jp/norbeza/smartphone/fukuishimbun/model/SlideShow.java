/*
 * Realm-persisted slideshow record keyed by SlideID, with Lombok accessors plus isTop and isRead
 * flags. Two methods parse SlidePublishDate as a "yyyy-MM-dd HH:mm:ss" timestamp. One reformats it
 * as numeric year/month/day; the other gives a Japanese month/day with weekday. Both return "" for
 * a missing or unparseable value.
 */
package jp.norbeza.smartphone.fukuishimbun.model;

import io.realm.RealmObject;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import io.realm.annotations.PrimaryKey;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * SlideShowデータ構造
 *
 */
@Setter
@Getter
@ToString
@EqualsAndHashCode
public class SlideShow extends RealmObject {

    /* スライドショーID */
    @PrimaryKey
    private String SlideID;
    /* スライドショーメディア名 */
    private String SlideMediaName;
    /* スライドショー配信年月日 */
    private String SlidePublishDate;
    /* スライドショーサムネイル画像URL */
    private String SlideThumbnail;
    /* スライドショー掲載写真URL */
    private String SlidePageList;

    /* 当日分判定(既定値はfalse) */
    private boolean isTop;
    /* 閲覧済み判定 */
    private boolean isRead;

    /**
     * スライドショー発行開始日(yyyy/MM/dd)取得
     */
    public String getSlideShowDate() {
        String jp = "";
        DateFormat df;
        Date d;
        // A null or empty publish date returns "" without parsing.
        if (getSlidePublishDate() == null || getSlidePublishDate().length() == 0) {
            return jp;
        } else {
            // The stored value must contain the time part; a bare date fails to parse and yields
            // "".
            df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                d = df.parse(getSlidePublishDate());
            } catch (ParseException e) {
                e.printStackTrace();
                return jp;
            }
            // The time of day is dropped, so the result contains only year, month and day,
            // separated by slashes.
            df = new SimpleDateFormat("yyyy/MM/dd");
            jp = df.format(d.getTime());
        }
        return jp;
    }

    /**
     * スライドショー発行開始日(日本語フォーマット)取得
     */
    public String getSlideShowDateFormat() {
        String jp = "";
        DateFormat df;
        Date d;
        // Same guard and parse as getSlideShowDate; only the output pattern differs.
        if (getSlidePublishDate() == null || getSlidePublishDate().length() == 0) {
            return jp;
        } else {
            df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                d = df.parse(getSlidePublishDate());
            } catch (ParseException e) {
                e.printStackTrace();
                return jp;
            }
            // The ja_JP_JP locale makes the formatter use the Japanese imperial calendar. Because
            // the pattern has no era or year field, only month, day and weekday appear.
            Locale locale = new Locale("ja", "JP", "JP");
            // With this locale, E prints the short Japanese weekday inside the parentheses.
            df = new SimpleDateFormat("MM月dd日(E)", locale);
            jp = df.format(d.getTime());
        }
        return jp;
    }

}
