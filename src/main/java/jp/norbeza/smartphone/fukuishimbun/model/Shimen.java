/*
 * Realm-persisted record of one paper issue, keyed by PaperID, with Lombok generating the getters,
 * setters, toString and equals/hashCode. Every date and time field is kept as a raw string.
 * getPaperDateFormat reads the issue date through the generated getter and reformats it for
 * display.
 */
package jp.norbeza.smartphone.fukuishimbun.model;

import io.realm.RealmObject;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import io.realm.annotations.PrimaryKey;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Shimenデータ構造
 *
 */
@Setter
@Getter
@ToString
@EqualsAndHashCode
public class Shimen extends RealmObject {

    /* 紙面ID */
    @PrimaryKey
    private String PaperID;
    /* 紙面タイトル */
    private String PaperTitle;
    /* 紙面発行開始日 */
    private String PaperDate;
    /* 紙面公開開始日 */
    private String PaperOpenDate;
    /* 紙面公開開始時間 */
    private String PaperOpenTime;
    /* 紙面公開終了日 */
    private String PaperCloseDate;
    /* 紙面公開終了時間 */
    private String PaperCloseTime;
    /* 紙面閲覧者権限 */
    private String PaperAuth;
    /* 紙面URL */
    private String PaperUrl;
    /* 紙面サムネイル画像URL */
    private String PaperThumbnail;
    /* 紙面サムネイル画像URL2 */
    private String PaperThumbnail2;

    /* 紙面カテゴリ */
    private String categoryId;

    /* 当日分判定(既定値はfalse) */
    private boolean isTop;

    /**
     * 紙面発行開始日(日本語フォーマット)取得
     */
    public String getPaperDateFormat() {
        String jp = "";
        DateFormat df;
        Date d;
        // A null or empty issue date returns "" at once, with no parsing.
        if (getPaperDate() == null || getPaperDate().length() == 0) {
            return jp;
        } else {
            // The stored value must be eight digits of year, month and day with no separators.
            df = new SimpleDateFormat("yyyyMMdd");
            try {
                d = df.parse(getPaperDate());
            } catch (ParseException e) {
                e.printStackTrace();
                // A parse failure prints the stack trace and returns "", so callers cannot tell it
                // apart from a missing date.
                return jp;
            }
            // With no locale given, the weekday name follows the device's default locale.
            df = new SimpleDateFormat("MM月dd日 E曜日");
            jp = df.format(d.getTime());
        }
        return jp;
    }
}
