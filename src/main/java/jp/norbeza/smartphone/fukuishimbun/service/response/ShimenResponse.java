/*
 * Pairs an integer result with a list of Shimen entries; the list stays null when the JSON omits
 * it.
 */
package jp.norbeza.smartphone.fukuishimbun.service.response;

import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.model.Shimen;
import lombok.Data;

@Data
public class ShimenResponse {
    private int result;

    private List<Shimen> list;
}
