package jp.norbeza.smartphone.fukuishimbun.service.response;

import lombok.Data;
import r1.c_2;

@Data
public class NewsResponse {

    @c_2("news_id")
    private String newsId;

    @c_2("item_id")
    private String itemID;

    @c_2("head")
    private String head;

    private String body;

    private String date;

    private String images;

    private String caption;

    private String category;

    private String base64;

    private String flg1;

}
