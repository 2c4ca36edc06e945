/*
 * One flash news item; Gson maps the JSON "news_id" field to newsId, other fields by name.
 */
package jp.norbeza.smartphone.fukuishimbun.service.response;

import lombok.Data;
import com.google.gson.annotations.SerializedName;

@Data
public class FlashNews {

    @SerializedName("news_id")
    private String newsId;
    private String head;
    private String body;
    private String date;

}
