/*
 * Realm model of a flash push item keyed by newsId: head, body, date, category and flg1 strings
 * plus a nullable receive time. The public getters and setters go through realmGet$/realmSet$
 * methods, which read and write the plain fields. equals and hashCode compare and hash the same
 * seven fields, so equal objects hash alike. Since the fields are mutable, changing one after the
 * object is put in a hash-based collection changes its hash.
 */
package jp.norbeza.smartphone.fukuishimbun.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class FlashPush extends RealmObject {
    /**
     * As the Realm primary key, newsId identifies one row per value in the table.
     */
    @PrimaryKey private String newsId;
    private String head;
    private String body;
    private String date;
    private String category;
    private String flg1;
    private Long dateReceive;

    /**
     * equals requires other.canEqual(this), so a subclass that narrows canEqual to its own type
     * never equals a plain FlashPush. This keeps equality symmetric.
     */
    protected boolean canEqual(Object other) {
        return other instanceof FlashPush;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof FlashPush)) {
            return false;
        }
        FlashPush other = (FlashPush) o;
        if (!other.canEqual(this)) {
            return false;
        }
        Long thisDateReceive = getDateReceive();
        Long otherDateReceive = other.getDateReceive();
        if (thisDateReceive == null ? otherDateReceive != null : !thisDateReceive.equals(otherDateReceive)) {
            return false;
        }
        String thisNewsId = getNewsId();
        String otherNewsId = other.getNewsId();
        if (thisNewsId == null ? otherNewsId != null : !thisNewsId.equals(otherNewsId)) {
            return false;
        }
        String thisHead = getHead();
        String otherHead = other.getHead();
        if (thisHead == null ? otherHead != null : !thisHead.equals(otherHead)) {
            return false;
        }
        String thisBody = getBody();
        String otherBody = other.getBody();
        if (thisBody == null ? otherBody != null : !thisBody.equals(otherBody)) {
            return false;
        }
        String thisDate = getDate();
        String otherDate = other.getDate();
        if (thisDate == null ? otherDate != null : !thisDate.equals(otherDate)) {
            return false;
        }
        String thisCategory = getCategory();
        String otherCategory = other.getCategory();
        if (thisCategory == null ? otherCategory != null : !thisCategory.equals(otherCategory)) {
            return false;
        }
        String thisFlg1 = getFlg1();
        String otherFlg1 = other.getFlg1();
        if (thisFlg1 == null ? otherFlg1 != null : !thisFlg1.equals(otherFlg1)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        Long dateReceive = getDateReceive();
        result = result * PRIME + (dateReceive == null ? 43 : dateReceive.hashCode());
        String newsId = getNewsId();
        result = result * PRIME + (newsId == null ? 43 : newsId.hashCode());
        String head = getHead();
        result = result * PRIME + (head == null ? 43 : head.hashCode());
        String body = getBody();
        result = result * PRIME + (body == null ? 43 : body.hashCode());
        String date = getDate();
        result = result * PRIME + (date == null ? 43 : date.hashCode());
        String category = getCategory();
        result = result * PRIME + (category == null ? 43 : category.hashCode());
        String flg1 = getFlg1();
        result = result * PRIME + (flg1 == null ? 43 : flg1.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "FlashPush(newsId=" + getNewsId() + ", head=" + getHead() + ", body=" + getBody() + ", date=" + getDate()
                + ", category=" + getCategory() + ", flg1=" + getFlg1() + ", dateReceive=" + getDateReceive() + ")";
    }

    public String getNewsId() {
        return realmGet$newsId();
    }

    public String getHead() {
        return realmGet$head();
    }

    public String getBody() {
        return realmGet$body();
    }

    public String getDate() {
        return realmGet$date();
    }

    public String getCategory() {
        return realmGet$category();
    }

    public String getFlg1() {
        return realmGet$flg1();
    }

    public Long getDateReceive() {
        return realmGet$dateReceive();
    }

    public void setNewsId(String newsId) {
        realmSet$newsId(newsId);
    }

    public void setHead(String head) {
        realmSet$head(head);
    }

    public void setBody(String body) {
        realmSet$body(body);
    }

    public void setDate(String date) {
        realmSet$date(date);
    }

    public void setCategory(String category) {
        realmSet$category(category);
    }

    public void setFlg1(String flg1) {
        realmSet$flg1(flg1);
    }

    public void setDateReceive(Long dateReceive) {
        realmSet$dateReceive(dateReceive);
    }

    public String realmGet$newsId() {
        return newsId;
    }

    public String realmGet$head() {
        return head;
    }

    public String realmGet$body() {
        return body;
    }

    public String realmGet$date() {
        return date;
    }

    public String realmGet$category() {
        return category;
    }

    public String realmGet$flg1() {
        return flg1;
    }

    public Long realmGet$dateReceive() {
        return dateReceive;
    }

    public void realmSet$newsId(String newsId) {
        this.newsId = newsId;
    }

    public void realmSet$head(String head) {
        this.head = head;
    }

    public void realmSet$body(String body) {
        this.body = body;
    }

    public void realmSet$date(String date) {
        this.date = date;
    }

    public void realmSet$category(String category) {
        this.category = category;
    }

    public void realmSet$flg1(String flg1) {
        this.flg1 = flg1;
    }

    public void realmSet$dateReceive(Long dateReceive) {
        this.dateReceive = dateReceive;
    }
}
