/*
 * Realm-stored news article that is built either from a feed ArticleData or from explicit values,
 * and that turns its compact timestamp string into display text. The stored date is parsed with
 * the pattern yyyyMMdd'T'HHmmss plus a zone offset such as +0900. getDiffDate, getDateCompact and
 * getDateJapan all depend on that parse, and getDiffDate falls back to getDateCompact once a post
 * is more than a day old. The comma-separated images and caption strings are split into lists, and
 * captions are padded to the length of imageList. Lombok @Data supplies the accessors, and equals
 * and hashCode are written out over one shared field set.
 */
package jp.norbeza.smartphone.fukuishimbun.model;

import android.util.Base64;

import com.google.gson.Gson;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.Index;
import io.realm.annotations.Required;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import jp.norbeza.smartphone.fukuishimbun.BaseApp;
import jp.co.kochinews.smartphone.R;

import gartanix.bizlocoandroid.Model.ArticleData;

import lombok.Data;

/**
 * 記事
 */
@Data
public class Article extends RealmObject {
    /**
     * 新聞ID
     */
    @Index
    private String newsId;
    /**
     * アイテムID
     */
    private String itemId;
    /**
     * 見出し
     */
    @Required
    private String head;

    /**
     * 本文
     */
    @Required
    private String body;

    /**
     * 配信日
     */
    @Required
    private String date;

    /**
     * 記事内画像ID
     */
    @Required
    private String images;

    /**
     * 画像キャプション
     */
    private String caption;

    /**
     * カテゴリ
     */
    public String category;


    /**
     * 関連データ（JSON）
     */
    private String relation;

    /**
     * サムネイル画像
     */
    @Required
    private byte[] imageThumb;

    /**
     * 記事内画像
     */
    @Required
    @Ignore
    private List<Image> imageList;

    /**
     * スクラップされたか
     */
    private boolean isClipped;

    /**
     * 既読か
     */
    @Required
    private boolean isRead;

    /**
     * 削除フラグ
     */
    private boolean isDelete;

    /**
     * スクラップした時間
     */
    private long clippingTime;

    /**
     * No doc in this class; flg1 is copied in by both filling constructors, while timeCliped is
     * read only by equals and hashCode here.
     */
    private String flg1;
    private long timeCliped;

    /**
     * Type
     */

    public int articleType;


    /**
     * カテゴリID
     */
    public String categoryId;

    public Article() {
        this.imageList = new ArrayList<Image>();
    }

    public int getArticleType() {
        return articleType;
    }

    /**
     * Throws NumberFormatException when newsId is null or is not a plain decimal integer.
     */
    public int getNewsIdInt() {
        return Integer.parseInt(newsId);
    }

    /**
     * Returns relative text for recent posts, and null when date is empty or does not parse.
     * Elapsed whole hours come from truncating division: 30 minutes gives hours 0 and the minute
     * string with 30, and 90 minutes (5,400,000 ms) gives the hour string with 1. A future date
     * makes the difference negative, so it takes the minute branch with a negative count.
     */
    public String getDiffDate() {
        if (date == null || date.length() == 0) {
            return null;
        }
        // Uses the default locale, whereas getDate uses Locale.JAPAN; the Z letters accept a
        // numeric offset such as +0900.
        SimpleDateFormat dmf = new SimpleDateFormat("yyyyMMdd'T'HHmmssZZZZ");
        long currentTime = System.currentTimeMillis();
        Date pt = null;
        try {
            pt = dmf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }

        long postTime = pt.getTime();


        // Equivalent to currentTime itself; wrapping it in a Date changes nothing.
        long diffTime = new Date(currentTime).getTime() - postTime;

        long hours = diffTime / (1000 * 60 * 60);

        // Strictly greater: from 24h00m to 24h59m the diff still truncates to 24, so the hour text
        // is still shown.
        if (hours > 24) {
            return getDateCompact();
        }

        String strTime = "";
        if (hours < 1) {
            long minutes = diffTime / (1000 * 60);
            strTime = BaseApp.getInstance().getString(R.string.ARTICLE_TIME_BEFORE_MINUTE, minutes);
        } else {
            strTime = BaseApp.getInstance().getString(R.string.ARTICLE_TIME_BEFORE_HOUR, hours);
        }
        return strTime;

    }

    /**
     * date must be non-null and, if non-empty, at least three bytes long. A stored yyyyMMdd value
     * has a digit at byte 2, so only a string already shaped like MM/dd is returned unchanged.
     */
    public String getDateCompact() {
        if (date.length() > 0) {
            byte[] buff = date.getBytes();
            if (buff[2] == '/') {
                return date;
            }
        }

        // Formats in the device default time zone, so the shown hour depends on the device zone
        // rather than on the offset stored in the string.
        SimpleDateFormat df = new SimpleDateFormat("MM/dd HH:mm");
        // This local shadows the date field; from here on date means the parsed Date.
        Date date = getDate();
        if (date == null) {
            return "00/00 00:00";
        }
        return df.format(date);
    }

    /**
     * The pattern has only month, day, hour and minute fields; an unparseable or empty date yields
     * the all-zero placeholder.
     */
    public String getDateJapan() {
        Locale loc = new Locale("ja", "JP", "JP");
        SimpleDateFormat df = new SimpleDateFormat("MM月dd日 HH:mm", loc);

        Date date = getDate();
        if (date == null) {
            return "00月00日 00:00";
        }
        return df.format(date);
    }

    /**
     * Maps a feed model field by field. isClipped, isDelete, clippingTime and articleType keep
     * their Java defaults.
     */
    public Article(ArticleData model) {
        this.imageList = new ArrayList<Image>();

        this.newsId = model.getNewsId();
        this.itemId = model.getItemId();
        this.head = model.getHeader();
        this.body = model.getBody();
        this.date = model.getStrDate();
        this.images = model.getImages();
        this.caption = model.getCaption();
        this.category = model.getCategory();
        // relation is kept as JSON text because the Realm field is a String.
        this.relation = new Gson().toJson(model.getRelation());
        // An undecodable thumbnail leaves imageThumb null.
        this.imageThumb = convertBase64ToByte(model.getBase64());
        this.isRead = model.isRead();
        this.flg1 = model.getFlg1();
        this.categoryId = model.getCategoryId();
    }

    /**
     * Rebuilds an article from explicit values, for example when copying one that already exists.
     */
    public Article(String newsId, String itemId, String head, String body, String date, String images, String caption,
                   String category, String relation, String imgBase64, List<Image> imageList, boolean isClipped,
                   boolean isRead, boolean isDelete, long clippingTime, String flg1, String categoryId) {
        this.imageList = new ArrayList<Image>();

        this.newsId = newsId;
        this.itemId = itemId;
        this.head = head;
        this.body = body;
        this.date = date;
        this.images = images;
        this.caption = caption;
        this.category = category;
        this.relation = relation;
        // Replaces the empty list made above, so passing null leaves imageList null, and
        // getListCaption then cannot call size().
        this.imageList = imageList;
        this.isClipped = isClipped;
        this.isRead = isRead;
        this.imageThumb = convertBase64ToByte(imgBase64);
        this.isDelete = isDelete;
        this.clippingTime = clippingTime;
        this.flg1 = flg1;
        this.categoryId = categoryId;
    }

    /**
     * Splits on commas, trimming spaces around them: "a , b,c" gives [a, b, c]. The non-empty
     * result comes from Arrays.asList and is fixed-size, while the empty result is a growable
     * ArrayList.
     */
    public List<String> getListImageId() {
        List<String> listImageId = new ArrayList<String>();
        if (this.images != null && !this.images.isEmpty()) {
            String[] split = images.split("\\s*,\\s*");
            listImageId = Arrays.asList(split);

        }
        return listImageId;
    }

    /**
     * Any exception during decoding, such as malformed input, yields null instead of propagating.
     */
    public byte[] convertBase64ToByte(String imgBase64) {
        byte[] imageByteThumb;
        try {
            imageByteThumb = Base64.decode(imgBase64, Base64.DEFAULT);
        } catch (Exception e) {
            return null;
        }
        return imageByteThumb;
    }

    /**
     * Splits on a bare comma without trimming, unlike getListCaption. With caption "a,b", index 1
     * gives "b" and index 2 gives ""; a negative index throws.
     */
    public String getCaptionIndex(int index) {
        String caption_index = "";
        if (this.caption == null || this.caption.length() == 0) {
            return caption_index;
        }
        String[] spllit = this.caption.split(",");
        if (spllit.length <= index) {
            return caption_index;
        }
        return spllit[index];
    }

    /**
     * Returns one caption per image, padding with empty strings. With 3 images and caption "x, y"
     * the split gives 2, so addLength is 1 and the result is [x, y, ""]. Extra captions beyond the
     * image count are kept.
     */
    public List<String> getListCaption() {
        int imageSize = getImageList().size();
        if (this.caption == null || this.caption.isEmpty()) {
            List<String> listCaption = new ArrayList<String>();
            for (int i = 0; i < imageSize; i++)
                listCaption.add("");
            return listCaption;
        }

        int addLength = imageSize - (this.caption.split("\\s*,\\s*").length);
        // Arrays.asList is fixed-size, so copy it before padding
        List<String> listCaption = new ArrayList<String>(Arrays.asList(this.caption.split("\\s*,\\s*")));
        if (addLength > 0) {
            for (int i = 0; i < addLength; i++)
                listCaption.add("");
        }
        return listCaption;
    }

    /**
     * Parses the stored string with Locale.JAPAN; a failed parse is printed and yields null rather
     * than throwing.
     */
    public Date getDate() {
        if (date == null || date.length() == 0) {
            return null;
        }

        SimpleDateFormat configUtsDatetimeFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmssZZZZ", Locale.JAPAN);

        Date date1 = null;
        try {
            date1 = configUtsDatetimeFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date1;
    }


    /**
     * Lets a subclass refuse equality, so that a.equals(b) and b.equals(a) agree.
     */
    protected boolean canEqual(Object other) {
        return other instanceof Article;
    }


    /**
     * Compares every field, including the non-persisted imageList. Two articles can be equal while
     * their raw date strings differ, because the comparison goes through getDate.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof Article)) return false;
        Article other = (Article) o;
        if (!other.canEqual((Object) this)) return false;
        if (this.isClipped() != other.isClipped()) return false;
        if (this.isRead() != other.isRead()) return false;
        if (this.isDelete() != other.isDelete()) return false;
        if (this.getClippingTime() != other.getClippingTime()) return false;
        if (this.getTimeCliped() != other.getTimeCliped()) return false;
        if (this.getArticleType() != other.getArticleType()) return false;
        final Object this$newsId = this.getNewsId();
        final Object other$newsId = other.getNewsId();
        if (this$newsId == null ? other$newsId != null : !this$newsId.equals(other$newsId)) return false;
        final Object this$itemId = this.getItemId();
        final Object other$itemId = other.getItemId();
        if (this$itemId == null ? other$itemId != null : !this$itemId.equals(other$itemId)) return false;
        final Object this$head = this.getHead();
        final Object other$head = other.getHead();
        if (this$head == null ? other$head != null : !this$head.equals(other$head)) return false;
        final Object this$body = this.getBody();
        final Object other$body = other.getBody();
        if (this$body == null ? other$body != null : !this$body.equals(other$body)) return false;
        // Compares parsed instants: strings with different offsets that name the same moment are
        // equal, and any two unparseable dates both give null and so match.
        final Object this$date = this.getDate();
        final Object other$date = other.getDate();
        if (this$date == null ? other$date != null : !this$date.equals(other$date)) return false;
        final Object this$images = this.getImages();
        final Object other$images = other.getImages();
        if (this$images == null ? other$images != null : !this$images.equals(other$images)) return false;
        final Object this$caption = this.getCaption();
        final Object other$caption = other.getCaption();
        if (this$caption == null ? other$caption != null : !this$caption.equals(other$caption)) return false;
        final Object this$category = this.getCategory();
        final Object other$category = other.getCategory();
        if (this$category == null ? other$category != null : !this$category.equals(other$category)) return false;
        final Object this$relation = this.getRelation();
        final Object other$relation = other.getRelation();
        if (this$relation == null ? other$relation != null : !this$relation.equals(other$relation)) return false;
        // Compares thumbnail bytes by content, not by array identity.
        if (!Arrays.equals(this.getImageThumb(), other.getImageThumb())) return false;
        final Object this$imageList = this.getImageList();
        final Object other$imageList = other.getImageList();
        if (this$imageList == null ? other$imageList != null : !this$imageList.equals(other$imageList)) return false;
        final Object this$flg1 = this.getFlg1();
        final Object other$flg1 = other.getFlg1();
        if (this$flg1 == null ? other$flg1 != null : !this$flg1.equals(other$flg1)) return false;
        final Object this$categoryId = this.getCategoryId();
        final Object other$categoryId = other.getCategoryId();
        if (this$categoryId == null ? other$categoryId != null : !this$categoryId.equals(other$categoryId))
            return false;
        return true;
    }

    /**
     * Mixes the same fields as equals, through the same getters, so equal articles hash alike.
     * Booleans add 79 or 97, nulls add 43, and each long is folded as its high 32 bits XOR its low
     * bits.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + (this.isClipped() ? 79 : 97);
        result = result * PRIME + (this.isRead() ? 79 : 97);
        result = result * PRIME + (this.isDelete() ? 79 : 97);
        final long $clippingTime = this.getClippingTime();
        result = result * PRIME + (int) ($clippingTime >>> 32 ^ $clippingTime);
        final long $timeCliped = this.getTimeCliped();
        result = result * PRIME + (int) ($timeCliped >>> 32 ^ $timeCliped);
        result = result * PRIME + this.getArticleType();
        final Object $newsId = this.getNewsId();
        result = result * PRIME + ($newsId == null ? 43 : $newsId.hashCode());
        final Object $itemId = this.getItemId();
        result = result * PRIME + ($itemId == null ? 43 : $itemId.hashCode());
        final Object $head = this.getHead();
        result = result * PRIME + ($head == null ? 43 : $head.hashCode());
        final Object $body = this.getBody();
        result = result * PRIME + ($body == null ? 43 : $body.hashCode());
        // Hashes the parsed Date, matching equals, so the string is parsed again on every call.
        final Object $date = this.getDate();
        result = result * PRIME + ($date == null ? 43 : $date.hashCode());
        final Object $images = this.getImages();
        result = result * PRIME + ($images == null ? 43 : $images.hashCode());
        final Object $caption = this.getCaption();
        result = result * PRIME + ($caption == null ? 43 : $caption.hashCode());
        final Object $category = this.getCategory();
        result = result * PRIME + ($category == null ? 43 : $category.hashCode());
        final Object $relation = this.getRelation();
        result = result * PRIME + ($relation == null ? 43 : $relation.hashCode());
        result = result * PRIME + Arrays.hashCode(this.getImageThumb());
        final Object $imageList = this.getImageList();
        result = result * PRIME + ($imageList == null ? 43 : $imageList.hashCode());
        final Object $flg1 = this.getFlg1();
        result = result * PRIME + ($flg1 == null ? 43 : $flg1.hashCode());
        final Object $categoryId = this.getCategoryId();
        result = result * PRIME + ($categoryId == null ? 43 : $categoryId.hashCode());
        return result;
    }


    /**
     * Reformats the stored timestamp in Japanese year, month, day, hour and minute form, converted
     * to Japan time. Any exception while parsing returns an empty string.
     */
    public String parseDateWithFormat() {
        DateFormat sdfSource = new SimpleDateFormat(
                "yyyyMMdd'T'HHmmssZ");
        try {
            Date date = sdfSource.parse(this.date);
            SimpleDateFormat sdfDestination = new SimpleDateFormat(
                    "yyyy年MM月dd日\bHH時mm分");
            // The Japan zone ID fixes the output hour to Japan time whatever the device zone is.
            sdfDestination.setTimeZone(TimeZone.getTimeZone("Japan"));
            return sdfDestination.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
