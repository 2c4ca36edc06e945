/*
 * Pairs an integer result with a list of PageList entries; the list stays null when the JSON omits
 * it.
 */
package jp.norbeza.smartphone.fukuishimbun.service.response;

import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.model.PageList;
import lombok.Data;

@Data
public class PageListResponse {

    private int result;

    private List<PageList> list;

}
