/*
 * Common envelope for API responses: Gson fills status, meta, code and message, the last one from
 * the JSON key "messages". Lombok @Data adds accessors, equals, hashCode and toString.
 */
package jp.norbeza.smartphone.fukuishimbun.base;

import jp.norbeza.smartphone.fukuishimbun.service.response.Meta;
import lombok.Data;
import com.google.gson.annotations.SerializedName;

/**
 * APIレスポンス共通
 */
@Data
public class BaseResponse {

    @SerializedName("status")
    private boolean status;

    @SerializedName("messages")
    private String message;

    @SerializedName("meta")
    private Meta meta;

    @SerializedName("code")
    private int code;
}
