/*
 * Carries reply metadata: an error message, a token, a user id and paging counts.
 */
package jp.norbeza.smartphone.fukuishimbun.service.response;

import lombok.Data;
import com.google.gson.annotations.SerializedName;

@Data
public class Meta {
    /**
     * Explicit names fix the JSON keys, so renaming these fields keeps the wire format.
     */
    @SerializedName("error")
    private String error;

    @SerializedName("token")
    private String token;

    private int userId;
    private int totalItem;
    private int totalPage;
    private int currentPage;
    private int rowPerPage;


}
