/*
 * Holds one news item as strings: ids, headline, body, date, images, caption, category, a base64
 * value and a flag, all filled by Gson.
 */
package jp.norbeza.smartphone.fukuishimbun.service.response;

import lombok.Data;
import com.google.gson.annotations.SerializedName;

@Data
public class NewsResponse {

    /**
     * The snake_case JSON keys map onto these camelCase fields.
     */
    @SerializedName("news_id")
    private String newsId;

    @SerializedName("item_id")
    private String itemID;

    @SerializedName("head")
    private String head;

    private String body;

    private String date;

    private String images;

    private String caption;

    private String category;

    private String base64;

    private String flg1;

}
