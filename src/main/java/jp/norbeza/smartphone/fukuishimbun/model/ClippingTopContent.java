/*
 * Flattens a clipped TopNews or Article into one value: news id, category, body, head, clip time
 * and compact date, plus a flag that records which of the two types it came from. Clips of both
 * kinds can then be handled in a single list.
 */
package jp.norbeza.smartphone.fukuishimbun.model;

public class ClippingTopContent {
    private int newsId;
    private String categoryId;
    private String body;
    private String head;
    private long timeClipped;
    private String dateString;
    private boolean isTopNewsType;

    /**
     * The fields are set only here and have no setters, so a built instance does not change.
     */
    public ClippingTopContent(int newsId, String categoryId, String body, String head, long timeClipped, String dateString, boolean isTopNewsType) {
        this.newsId = newsId;
        this.categoryId = categoryId;
        this.body = body;
        this.head = head;
        this.timeClipped = timeClipped;
        this.dateString = dateString;
        this.isTopNewsType = isTopNewsType;
    }

    /**
     * Reads each getter once when called, so later edits to the record do not show here. The type
     * flag is set to true for TopNews.
     */
    public static ClippingTopContent mapData(TopNews article) {
        return new ClippingTopContent(article.getNewsIdInt(),article.getCategoryId(),article.getBody(),article.getHead(), article.getTimeCliped(),article.getDateCompact(),true);
    }

    /**
     * Same mapping for an Article, with the type flag set to false.
     */
    public static ClippingTopContent mapData(Article article) {
        return new ClippingTopContent(article.getNewsIdInt(),article.getCategoryId(),article.getBody(),article.getHead(),article.getTimeCliped(),article.getDateCompact(),false);
    }

    public String getBody() {
        return body;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getDateString() {
        return dateString;
    }

    public String getHead() {
        return head;
    }

    public int getNewsId() {
        return newsId;
    }

    public long getTimeClipped() {
        return timeClipped;
    }

    public boolean isTopNewsType() {
        return isTopNewsType;
    }

}
