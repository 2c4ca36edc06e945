package jp.norbeza.smartphone.fukuishimbun.service.response;

import lombok.Data;
import r1.c_2;

@Data
public class FlashNews {

    @c_2("news_id")
    private String newsId;
    private String head;
    private String body;
    private String date;

}
