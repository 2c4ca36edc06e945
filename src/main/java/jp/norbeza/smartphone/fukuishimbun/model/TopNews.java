/*
 * Realm-persisted news article keyed by news_id, holding raw string fields plus read, delete and
 * clip state. The date string is parsed as "yyyyMMdd'T'HHmmssZZZZ" by getDateValue, whose result
 * feeds getDateCompact and getDateJapan. getDiffDate turns the article's age into relative text
 * using string resources from the BaseApp singleton.
 */
package jp.norbeza.smartphone.fukuishimbun.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.norbeza.smartphone.fukuishimbun.BaseApp;
import jp.co.kochinews.smartphone.R;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper=false)
@ToString
public class TopNews extends RealmObject {

    @PrimaryKey
    private String news_id;

    private String item_id;
    private String type;
    private String head;
    private String body;
    private String date;
    private String start;
    private String end;
    private String images;
    private String caption;

    private int articleType;
    private String flg1;
    private boolean isRead;
    private boolean isDelete;

    private long clippingTime;
    private boolean isClipped;
    private byte[] imageThumb;

    public String category;
    private String pickupId;
    private long timeCliped;

    private String categoryId;

    /**
     * A new article starts unread.
     */
    public TopNews() {
        this.isRead = false;
    }

    /**
     * Returns null when date is null, empty or does not match the pattern; a parse failure only
     * prints a stack trace.
     */
    public Date getDateValue(){
        if (this.date != null && this.date.length() != 0){
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd'T'HHmmssZZZZ");
            try {
                return dateFormatter.parse(this.date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * pickupId is read as a minute-precision timestamp; null on empty or unparseable input.
     */
    public Date getDateFromPickupId(){
        if (this.pickupId != null && this.pickupId.length() != 0){
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMddHHmm");
            try {
                return dateFormatter.parse(this.pickupId);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getDateCompact(){
        // A date that already has '/' at index 2 is taken as formatted
        if ( this.date != null && this.date.length() > 2 && this.date.getBytes()[2] == '/'){
            return this.date;
        }

        // Formats in the default time zone; an unparseable date yields the zero placeholder below.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd HH:mm");
        Date date = this.getDateValue();
        if (date == null){
            return "00/00 00:00";
        }

        return dateFormatter.format(date);
    }


    public String getDateJapan(){

        Locale japan = new Locale("ja", "JP", "JP");

        // Falls back to the same zero-filled placeholder in Japanese month and day form when the
        // date cannot be parsed.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("MM月dd日 HH:mm", japan);

        Date date = this.getDateValue();
        if (date == null){
            return "00月00日 00:00";
        }

        return dateFormatter.format(date);
    }


    /**
     * Parses the date itself rather than through getDateValue so a parse failure returns null
     * instead of a placeholder.
     */
    public String getDiffDate(){

        if ( null==date || date.length()==0 ){
            return null;
        }
        long lDate;
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd'T'HHmmssZZZZ");
        try {
            lDate = dateFormatter.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }

        long lNow = new Date(System.currentTimeMillis()).getTime();

        long lDiff = lNow - lDate;
        // Integer division truncates: 90 minutes gives hour 1, and 24 hours 59 minutes still gives
        // 24, which is not above 24, so the hour text is used; only from 25 hours does the compact
        // date appear. A date in the future gives a negative minute count.
        long hour = lDiff / (1000 * 60 * 60);

        if(hour > 24){
            return this.getDateCompact();
        }else if( hour >= 1){
            return BaseApp.getInstance().getString( R.string.ARTICLE_TIME_BEFORE_HOUR, hour );
        }else{
            long minute = lDiff / (1000 * 60);
            return BaseApp.getInstance().getString( R.string.ARTICLE_TIME_BEFORE_MINUTE, minute );
        }
    }


    /**
     * Captions are comma separated: "a,b" with index 1 gives "b", and index 2 gives "". Trailing
     * empty entries are dropped by split, so "a,b," still has length 2.
     */
    public String getCaptionIndex(int index){
        if ((this.caption == null) || (this.caption.length() == 0)){
            return "";
        }
        String[] captions = this.caption.split(",");

        if (captions.length <= index){
            return "";
        }

        return captions[index];
    }


    public String getItemID(){ return this.item_id; }

    public String getNewsID(){ return this.news_id; }

    public void setItemID(String itemID){
        this.item_id = itemID;
    }

    public void setNewsID(String newsID){
        this.news_id = newsID;
    }

    /**
     * Returns 0 when news_id is null or not a decimal integer, after printing the stack trace.
     */
    public int getNewsIdInt(){
        int newsIdInt = 0;
        try {
            newsIdInt = Integer.parseInt(this.news_id);
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return newsIdInt;
    }


    public String getFlgType(){ return this.flg1; }

    public void setFlgType(String flgType){
        this.flg1 = flgType;
    }

    public void setRead(boolean isRead) { this.isRead = isRead; }

    public boolean isRead(){ return this.isRead; }

    public void setDelete(boolean isDelete) { this.isDelete = isDelete; }

    public boolean isDelete(){ return this.isDelete; }

    public void setClipped(boolean isClipped) { this.isClipped = isClipped; }

    public boolean isClipped(){ return this.isClipped; }

}
