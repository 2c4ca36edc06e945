/*
 * Pairs an id with a date, both strings. @Expose only matters when Gson skips unannotated fields.
 */
package jp.norbeza.smartphone.fukuishimbun.service.response;

import lombok.Data;
import com.google.gson.annotations.Expose;

@Data
public class NewsRankResponse {

    @Expose
    private String id;

    @Expose private String date;

}
