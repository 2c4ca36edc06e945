/*
 * JSON request body for getArticle, holding auth details, package date and version, rank lists by
 * key, and nested read-news access dates, with Lombok generating accessors.
 */
package jp.norbeza.smartphone.fukuishimbun.service.body;

import java.util.List;
import java.util.Map;

import jp.norbeza.smartphone.fukuishimbun.service.response.NewsRankResponse;

import com.google.gson.annotations.Expose;

import lombok.Data;

@Data
public class RequestNewBody {

    @Data
    private class AuthBody {
        @Expose
        private int point;

        @Expose
        private String token_id;

        @Expose
        private String user_id;
    }

    @Data
    private class AccessDate {
        @Expose
        private String access_date;
    }

    @Expose
    private AuthBody Auth;

    @Expose
    private String pkg_date;

    @Expose
    private String pkg_ver;

    @Expose
    private Map<String, List<NewsRankResponse>> rank;

    @Expose
    private Map<String, Map<String, AccessDate>> read_news;
}
