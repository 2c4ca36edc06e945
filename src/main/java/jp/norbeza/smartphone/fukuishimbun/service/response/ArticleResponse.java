/*
 * Article reply: Lombok @Data gives accessors for a version, loco and rank lists keyed by string,
 * and untyped news.
 */
package jp.norbeza.smartphone.fukuishimbun.service.response;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class ArticleResponse {

    private int result;
    private String version;
    private Map<String, List<LocoResponse>> loco;
    private Object news;
    private Map<String, List<NewsRankResponse>> rank;

}
