/*
 * Holds one news article as strings, filled mostly through set(key, value). That method routes
 * each known key to one field and cleans some values on the way in: digits in the headline become
 * full-width, <br> is removed from the body and <p> tags from the caption, and a relation value is
 * parsed as a JSON array of related items. Getters then derive values from this state, such as
 * comma-separated caption segments and a Date parsed from mstrDate. That date is shown either as
 * MM/dd HH:mm or as elapsed hours or minutes through app string resources.
 */
package gartanix.bizlocoandroid.Model;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

import jp.norbeza.smartphone.fukuishimbun.BaseApp;
import jp.co.kochinews.smartphone.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleData implements Serializable {
    /**
     * Kept fixed because Java serialization rejects a stored object whose UID differs from this
     * one, throwing InvalidClassException.
     */
    private static final long serialVersionUID = 4959288975631987174L;
    private String mAttached;
    private String mBase64;
    /**
     * Transient because Bitmap is not Serializable, so this is null after deserialization until
     * setBitmap is called again.
     */
    private transient Bitmap mBitmap;
    private String mBody;
    private String mCaption;
    private String mCategory;
    private String categoryId;
    private String mFlg3;
    private String mFlg2;
    private String mFlg1;
    private String mHead;
    private LinkedHashMap<String, String> mRelation;
    /**
     * Filled only by set("relation", ...), which appends to it; the constructor creates it so
     * callers get an empty list rather than null.
     */
    private ArrayList<LinkedHashMap<String, String>> mRelations;
    private String mImageUrl;
    private String mImages;
    private transient int mIndex;
    private int mRead;
    private String mstrDate;
    private String newsId;
    private String itemId;
    private String type;

    /**
     * Strings start empty so the contains and length checks in getCaption and getDateCompact work
     * on a fresh object; categoryId, mImageUrl, type and mRelation are left null.
     */
    public ArticleData() {
        this.mRead = 0;
        this.mCaption = "";
        this.mCategory = "";
        this.mImages = "";
        this.mstrDate = "";
        this.mBody = "";
        this.mHead = "";
        this.mAttached = "";
        this.mBase64 = "";
        this.newsId = "";
        this.itemId = "";
        this.mFlg3 = "";
        this.mFlg2 = "";
        this.mFlg1 = "";
        this.mRelations = new ArrayList<>();
    }

    public String getAttached() {
        return this.mAttached;
    }

    public String getBase64() {
        return this.mBase64;
    }

    public Bitmap getBitmap() {
        return this.mBitmap;
    }

    public String getBody() {
        return this.mBody;
    }

    /**
     * Returns the text before the first comma, or the whole caption if there is no comma. Example:
     * "Lead,Photo" gives "Lead", while "," splits to an empty array because split drops trailing
     * empty strings, so the fallback returns "".
     */
    public String getCaption() {
        if (!this.mCaption.contains(",")) {
            return this.mCaption;
        }
        final String[] split = this.mCaption.split(",");
        if (split.length > 0) {
            return split[0];
        }
        return "";
    }

    /**
     * Picks the n-th comma-separated segment, counting from 0, and returns "" when the caption is
     * null, empty or has too few segments. Example: "a,b,c" gives "b" for n = 1 and "" for n = 3;
     * "a,," gives "" for n = 1 because trailing empty segments are dropped.
     */
    public String getCaptionIndex(final int n) {
        if (this.mCaption == null || this.mCaption.length() == 0) {
            return "";
        }
        final String[] split = this.mCaption.split(",");
        if (split.length <= n) {
            return "";
        }
        return split[n];
    }

    public String getCategory() {
        return this.mCategory;
    }

    public String getCategoryId() {
        return this.categoryId;
    }

    public Date getDate() {
        if (this.mstrDate == null || this.mstrDate.length() == 0) {
            return null;
        }
        // The pattern expects date, a literal T, time and zone with no separators; a new formatter
        // on each call keeps the non-thread-safe SimpleDateFormat from being shared.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmssZZZZ");
        // Every path in the loop returns, so its body runs once; an unparseable string is logged
        // and reported as null.
        while (true) {
            try {
                return simpleDateFormat.parse(this.mstrDate);
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public String getDateCompact() {
        // A value whose third byte is '/', such as one already in MM/dd form, is returned
        // unchanged; anything else is parsed through getDate and reformatted.
        if (this.mstrDate.length() > 0 && this.mstrDate.getBytes()[2] == '/') {
            return this.mstrDate;
        }
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd HH:mm");
        final Date date = this.getDate();
        // An empty or unparseable date shows as a zeroed placeholder instead of null.
        if (date == null) {
            return "00/00 00:00";
        }
        return simpleDateFormat.format(date);
    }

    public String getDiffDate() {
        if (this.mstrDate == null || this.mstrDate.length() == 0) {
            return null;
        }
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmssZZZZ");
        Date parse;
        while (true) {
            try {
                parse = simpleDateFormat.parse(this.mstrDate);
                // n is the elapsed milliseconds from the article time to now, and n2 is the whole
                // hours, truncated. Example: 90 minutes is 5,400,000 ms, so n2 = 1 and the hour
                // text gets 1. At 25 hours the compact date is returned, while exactly 24 hours
                // still uses the hour text.
                final long n = new Date(System.currentTimeMillis()).getTime() - parse.getTime();
                final long n2 = n / 3600000L;
                if (n2 > 24L) {
                    return this.getDateCompact();
                }
                if (n2 >= 1L) {
                    return BaseApp.getInstance().getString(R.string.ARTICLE_TIME_BEFORE_HOUR, new Object[] { n2 });
                }
                // Under one hour the count is whole minutes, e.g. 2,700,000 ms gives 45; a date in
                // the future makes n negative, so this branch is taken with a zero or negative
                // count.
                return BaseApp.getInstance().getString(R.string.ARTICLE_TIME_BEFORE_MINUTE, new Object[] { n / 60000L });
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public String getFlg1() {
        return this.mFlg1;
    }

    public String getFlg2() {
        return this.mFlg2;
    }

    public String getFlg3() {
        return this.mFlg3;
    }

    public String getHeader() {
        return this.mHead;
    }

    public String getImageUrl() {
        return this.mImageUrl;
    }

    public String getImages() {
        return this.mImages;
    }

    public String getItemId() {
        return this.itemId;
    }

    public String getNewsId() {
        return this.newsId;
    }

    /**
     * Returns 0 instead of throwing when newsId is null, empty or not a decimal int; e.g. "00123"
     * gives 123 and "abc" gives 0.
     */
    public int getNewsIdInt() {
        while (true) {
            try {
                return Integer.parseInt(this.newsId);
            } catch (Exception ex) {
                ex.printStackTrace();
                return 0;
            }
        }
    }

    /**
     * mIndex is transient, so this reads 0 on an object that was just deserialized.
     */
    public int getParamIndex() {
        return this.mIndex;
    }

    public LinkedHashMap<String, String> getRelation() {
        return this.mRelation;
    }

    public ArrayList<LinkedHashMap<String, String>> getRelations() {
        return this.mRelations;
    }

    public String getStrDate() {
        return this.mstrDate;
    }

    public String getType() {
        return this.type;
    }

    /**
     * Only 1 counts as read; setRead sets it, and nothing in this class sets it back to 0.
     */
    public boolean isRead() {
        return this.mRead == 1;
    }

    /**
     * Key matching is exact and case-sensitive, and unknown keys are ignored; the second parameter
     * is the value for whichever field the key selects. Values stored here are cleaned, unlike the
     * plain setters setHeader, setBody and setCaption, which store values as given.
     */
    public void set(final String s, final String newsId) {
        if ("item_id".equals(s)) {
            this.itemId = newsId;
            return;
        }
        if ("Type".equals(s)) {
            this.type = newsId;
            return;
        }
        if ("newsId".equals(s)) {
            this.newsId = newsId;
            return;
        }
        if ("head".equals(s)) {
            if (!newsId.isEmpty()) {
                // Converts ASCII digits to full-width digits
                final StringBuffer sb = new StringBuffer(newsId);
                // The buffer keeps the same length because each digit is swapped for one UTF-16
                // unit, so index i stays aligned with the source string.
                for (int i = 0; i < newsId.length(); ++i) {
                    final char char1 = newsId.charAt(i);
                    if ('0' <= char1 && char1 <= '9') {
                        // '0' maps to U+FF10 (65296) and '9' to U+FF19, so "No.12" becomes
                        // "No.１２".
                        sb.setCharAt(i, (char)(char1 - '0' + 65296));
                    }
                }
                this.mHead = sb.toString();
                return;
            }
            this.mHead = newsId;
        }
        else {
            if ("body".equals(s)) {
                // Only the exact lowercase "<br>" is removed; forms such as "<br/>" or "<BR>" stay
                // in the body.
                this.mBody = newsId.replaceAll("<br>", "");
                return;
            }
            if ("date".equals(s)) {
                this.mstrDate = newsId;
                return;
            }
            if ("images".equals(s)) {
                this.mImages = newsId;
                return;
            }
            if ("base64".equals(s)) {
                this.mBase64 = newsId;
                return;
            }
            if ("image_url".equals(s)) {
                this.mImageUrl = newsId;
                return;
            }
            if ("category".equals(s)) {
                this.mCategory = newsId;
                return;
            }
            if ("caption".equals(s)) {
                // Strips <p> and </p> so that getCaption and getCaptionIndex split plain text.
                this.mCaption = newsId.replaceAll("(<p>|</p>)", "");
                return;
            }
            if ("flg1".equals(s)) {
                this.mFlg1 = newsId;
                return;
            }
            if ("flg2".equals(s)) {
                this.mFlg2 = newsId;
                return;
            }
            if ("flg3".equals(s)) {
                this.mFlg3 = newsId;
                return;
            }
            if ("relation".equals(s)) {
                try {
                    // A null or empty value falls past the attached check without storing
                    // anything.
                    if (newsId != null) {
                        if (newsId.length() > 0) {
                            final JSONArray jsonArray = new JSONArray(newsId);
                            for (int j = 0; j < jsonArray.length(); ++j) {
                                final JSONObject jsonObject = jsonArray.getJSONObject(j);
                                final LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
                                // getString throws JSONException when a key is missing; items
                                // appended before that point stay in mRelations.
                                linkedHashMap.put("news_id", jsonObject.getString("news_id"));
                                linkedHashMap.put("ThisRevisionCreated", jsonObject.getString("ThisRevisionCreated"));
                                linkedHashMap.put("HeadLine", jsonObject.getString("HeadLine"));
                                // Appends rather than replaces, so repeated relation values
                                // accumulate, duplicates included.
                                this.mRelations.add(linkedHashMap);
                            }
                            return;
                        }
                    }
                }
                catch (JSONException ex) {
                    ex.printStackTrace();
                    return;
                }
            }
            if ("attached".equals(s)) {
                this.mAttached = newsId;
            }
        }
    }

    public void setAttached(final String mAttached) {
        this.mAttached = mAttached;
    }

    public void setBitmap(final Bitmap mBitmap) {
        this.mBitmap = mBitmap;
    }

    public void setBody(final String mBody) {
        this.mBody = mBody;
    }

    public void setCaption(final String mCaption) {
        this.mCaption = mCaption;
    }

    public void setCategoryId(final String categoryId) {
        this.categoryId = categoryId;
    }

    public void setDate(final String mstrDate) {
        this.mstrDate = mstrDate;
    }

    public void setHeader(final String mHead) {
        this.mHead = mHead;
    }

    public void setNewsId(final String newsId) {
        this.newsId = newsId;
    }

    public void setRead() {
        this.mRead = 1;
    }

    public void setRelation(final LinkedHashMap<String, String> mRelation) {
        this.mRelation = mRelation;
    }
}
