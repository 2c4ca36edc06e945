package jp.norbeza.smartphone.fukuishimbun.base;

import jp.norbeza.smartphone.fukuishimbun.service.response.Meta;
import lombok.Data;
import r1.c_2;

/**
 * APIレスポンス共通
 */
@Data
public class BaseResponse {

    @c_2("status")
    private boolean status;

    @c_2("messages")
    private String message;

    @c_2("meta")
    private Meta meta;

    @c_2("code")
    private int code;
}
