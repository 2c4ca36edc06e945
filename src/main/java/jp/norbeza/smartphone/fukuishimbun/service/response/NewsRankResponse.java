package jp.norbeza.smartphone.fukuishimbun.service.response;

import lombok.Data;
import r1.a_2;

@Data
public class NewsRankResponse {

    @a_2
    private String id;

    @a_2 private String date;

}
