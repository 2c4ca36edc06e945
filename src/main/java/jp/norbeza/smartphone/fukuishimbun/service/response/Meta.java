package jp.norbeza.smartphone.fukuishimbun.service.response;

import lombok.Data;
import r1.c_2;

@Data
public class Meta {
    @c_2("error")
    private String error;

    @c_2("token")
    private String token;

    private int userId;
    private int totalItem;
    private int totalPage;
    private int currentPage;
    private int rowPerPage;


}
