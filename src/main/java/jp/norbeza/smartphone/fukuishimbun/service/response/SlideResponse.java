/*
 * Pairs an integer result with a list of SlideShow entries; the list stays null when the JSON
 * omits it.
 */
package jp.norbeza.smartphone.fukuishimbun.service.response;

import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.model.SlideShow;
import lombok.Data;

@Data
public class SlideResponse {
    private int result;

    private List<SlideShow> list;
}
