/*
 * Holds one news article as a Realm record, filled either from an ArticleData or from separate
 * field values. Dates, image ids and captions are stored as raw strings and reshaped on each call,
 * so nothing derived from them is cached. The thumbnail arrives as Base64 and is decoded to bytes
 * once, in the constructor. The date helpers all go back to getDate or a fresh parse of the stored
 * string, and getDiffDate falls back to getDateCompact for older articles. The caption helpers
 * split the comma-separated caption and pad it out to match the image list.
 */
package jp.norbeza.smartphone.fukuishimbun.model;

import android.util.Base64;

import com.google.gson.Gson;

import io.realm.RealmObject;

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

import io.realm.annotations.Required;

import io.realm.annotations.Ignore;
import io.realm.annotations.Index;

import lombok.Data;

@Data
public class SampleArticle extends RealmObject {
    /**
     * Indexed so that Realm lookups by news id need not scan every stored article.
     */
    @Index
    private String newsId;
    private String itemId;
    @Required
    private String head;
    @Required
    private String body;
    @Required
    private String date;
    @Required
    private String images;
    private String caption;
    public String category;
    private String relation;
    @Required
    private byte[] imageThumb;
    /**
     * Marked Ignore, so Realm does not store it and a reloaded record never brings back this list;
     * each constructor starts it as an empty list before anything else runs.
     */
    @Required
    @Ignore
    private List<Image> imageList;
    private boolean isClipped;
    @Required
    private boolean isRead;
    private boolean isDelete;
    private long clippingTime;
    private String flg1;
    private long timeCliped;

    public SampleArticle() {
        imageList = new ArrayList<>();
    }

    public SampleArticle(ArticleData articleData) {
        imageList = new ArrayList<>();
        this.newsId = articleData.getNewsId();
        this.itemId = articleData.getItemId();
        this.head = articleData.getHeader();
        this.body = articleData.getBody();
        this.date = articleData.getStrDate();
        this.images = articleData.getImages();
        this.caption = articleData.getCaption();
        this.category = articleData.getCategory();
        // Relation data is kept as JSON text because the stored field is a String; whatever
        // getRelation returns is serialized as is.
        this.relation = new Gson().toJson(articleData.getRelation());
        // The Base64 thumbnail is decoded here, once, and only the bytes are kept.
        this.imageThumb = convertBase64ToByte(articleData.getBase64());
        this.isRead = articleData.isRead();
        this.flg1 = articleData.getFlg1();
    }

    public SampleArticle(String NewsId, String ItemId, String header, String body, String strDate,
                         String Images, String Caption, String Category, String Relation,
                         String base64, List<Image> images,
                         boolean isClipped, boolean isReaded, boolean isDelete,
                         long clippingTime, String flg1) {
        imageList = new ArrayList<>();
        this.newsId = NewsId;
        this.itemId = ItemId;
        this.head = header;
        this.body = body;
        this.date = strDate;
        this.images = Images;
        this.caption = Caption;
        this.category = Category;
        this.relation = Relation;
        // The caller's list replaces the empty list created above, so the record shares that list
        // object instead of copying its items.
        this.imageList = images;
        this.isClipped = isClipped;
        this.isRead = isReaded;
        this.imageThumb = convertBase64ToByte(base64);
        this.isDelete = isDelete;
        this.clippingTime = clippingTime;
        this.flg1 = flg1;
    }

    /**
     * Any exception thrown while decoding gives null instead of a partial array, so callers must
     * handle a null thumbnail.
     */
    public byte[] convertBase64ToByte(String base64Image) {
        byte[] decodedString = new byte[0];
        try {
            decodedString = Base64.decode(base64Image, Base64.DEFAULT);
        } catch (Exception e) {
            return null;
        }
        return decodedString;
    }

    public String getNewsId() {
        return newsId;
    }

    /**
     * Integer.parseInt throws NumberFormatException when newsId is not a plain decimal int.
     */
    public int getNewsIdInt() {
        return Integer.parseInt(newsId);
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Returns null for a missing or empty date and also when parsing fails, after printing the
     * stack trace. The expected text is year, month and day, a literal T, hours, minutes and
     * seconds, then a zone offset.
     */
    public Date getDate() {
        if (date == null || date.length() == 0) {
            return null;
        }
        SimpleDateFormat beginFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmssZZZZ");
        Date date = null;
        try {
            date = beginFormat.parse(this.date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<String> getListImageId() {
        if (images == null || images.isEmpty()) {
            return new ArrayList<>();
        }
        // Splits on commas and drops the spaces around them, so "a , b" gives ["a", "b"]. The
        // result is the fixed-size view from Arrays.asList, and adding to it throws.
        List<String> listImageId = Arrays.asList(images.split("\\s*,\\s*"));
        return listImageId;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    /**
     * Splits on a bare comma without trimming, unlike getListCaption, so entries keep their
     * spaces. An index past the last caption returns "" instead of throwing.
     */
    public String getCaptionIndex(int index) {
        if (caption == null || caption.length() == 0) {
            return "";
        }
        String[] captionArr = caption.split(",");
        if (captionArr.length <= index) {
            return "";
        }
        return captionArr[index];
    }


    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public byte[] getImageThumb() {
        return imageThumb;
    }

    public void setImageThumb(byte[] imageThumb) {
        this.imageThumb = imageThumb;
    }

    /**
     * Returns one caption per image. With 3 images and caption "a, b", the split gives 2 parts,
     * captionDiff is 1, and the result is ["a", "b", ""]. Extra captions beyond the image count
     * are kept.
     */
    public List<String> getListCaption() {
        int imageCount = getImageList().size();
        if (caption == null || caption.isEmpty()) {
            // One empty caption per image
            List<String> emptyCaptions = new ArrayList<>();
            for (int i = 0; i < imageCount; i++) {
                emptyCaptions.add("");
            }
            return emptyCaptions;
        }
        int captionDiff = imageCount - caption.split("\\s*,\\s*").length;
        List<String> listCaption = new ArrayList<>(Arrays.asList(caption.split("\\s*,\\s*")));
        if (captionDiff > 0) {
            for (int i = 0; i < captionDiff; i++) {
                listCaption.add("");
            }
        }
        return listCaption;
    }

    public List<Image> getImageList() {
        return imageList;
    }

    public void setImageList(List<Image> imageList) {
        this.imageList = imageList;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    /**
     * Gives a relative age from whole elapsed hours. At 90 minutes, diffHour is 1 and the hour
     * string gets 1. At 30 minutes, diffHour is 0 and the minute string gets 30. Only at 25 hours
     * or more does it switch to getDateCompact, so exactly 24 hours still shows hours.
     */
    public String getDiffDate() {
        if (date == null || date.length() == 0) {
            return null;
        }
        SimpleDateFormat beginFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmssZZZZ");
        Date date;
        try {
            date = beginFormat.parse(this.date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        long txtTime = date.getTime();
        Date dateOfNow = new Date(System.currentTimeMillis());
        long now = dateOfNow.getTime();
        long getDateFromNow = (now - txtTime);
        long diffHour = getDateFromNow / (60 * 60 * 1000);
        // A date in the future gives a negative difference, so it drops through to the minute
        // branch with a negative count.
        if (diffHour > 24) {
            return getDateCompact();
        }
        if (diffHour >= 1) {
            return BaseApp.getInstance().getString(R.string.ARTICLE_TIME_BEFORE_HOUR, diffHour);
        }
        // The minutes are taken from the full difference, not the remainder after hours, which is
        // correct here only because this branch is reached below one hour.
        long diffMinute = getDateFromNow / (60 * 1000);
        return BaseApp.getInstance().getString(R.string.ARTICLE_TIME_BEFORE_MINUTE, diffMinute);
    }

    /**
     * Needs a non-null date. Otherwise it reparses the date with getDate, shows it in the device's
     * default time zone, and uses the placeholder when parsing fails.
     */
    public String getDateCompact() {
        // A date string whose third character is '/' is already formatted
        if (date.length() > 0 && date.getBytes()[2] == 47) {
            return date;
        } else {
            SimpleDateFormat beginFormat = new SimpleDateFormat("MM/dd HH:mm");
            Date date = this.getDate();
            if (date == null) {
                return "00/00 00:00";
            } else {
                return beginFormat.format(date);
            }
        }
    }

    /**
     * Uses the same getDate parse. The pattern has only numeric fields, shown in the device's
     * default time zone, with a zero placeholder when the date is missing or cannot be parsed.
     */
    public String getDateJapan() {
        Locale datelocale = new Locale("ja", "JP", "JP");
        SimpleDateFormat beginFormat = new SimpleDateFormat("MM月dd日 HH:mm", datelocale);
        Date date = this.getDate();
        if (date == null) {
            return "00月00日 00:00";
        } else {
            return beginFormat.format(date);
        }
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    public long getClippingTime() {
        return clippingTime;
    }

    public void setClippingTime(long clippingTime) {
        this.clippingTime = clippingTime;
    }

    public String getFlg1() {
        return flg1;
    }

    public void setFlg1(String flg1) {
        this.flg1 = flg1;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String item_id) {
        this.itemId = item_id;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public boolean isClipped() {
        return isClipped;
    }

    public void setClipped(boolean clipped) {
        isClipped = clipped;
    }

    /**
     * Parses with a single-Z pattern instead of ZZZZ and always formats in the Japan time zone,
     * whatever the device setting. Any failure, including a null date, prints the trace and
     * returns "".
     */
    public String parseDateWithFormat() {
        SimpleDateFormat formater = new SimpleDateFormat("yyyyMMdd'T'HHmmssZ");
        try {
            Date parsed = formater.parse(date);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日\bHH時mm分");
            dateFormat.setTimeZone(TimeZone.getTimeZone("Japan"));
            return dateFormat.format(parsed);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    public long getTimeCliped() {
        return timeCliped;
    }

    public void setTimeCliped(long timeCliped) {
        this.timeCliped = timeCliped;
    }
}
