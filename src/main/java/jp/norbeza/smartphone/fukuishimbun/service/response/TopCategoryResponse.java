/*
 * Lombok @Data holder pairing a result code with TopNews keyed by string and pickup entries held
 * as nested string maps.
 */
package jp.norbeza.smartphone.fukuishimbun.service.response;

import java.util.Map;

import jp.norbeza.smartphone.fukuishimbun.model.TopNews;
import lombok.Data;

@Data
public class TopCategoryResponse {

	private long result;

	private Map<String, TopNews> news;

	private Map<String, Map<String, String>> pickup;
}
