/*
 * Flash news reply with a result code, version, date and a list of FlashNews items.
 */
package jp.norbeza.smartphone.fukuishimbun.service.response;

import java.util.List;

import lombok.Data;

@Data
public class FlashResponse {

    private int result;
    private String version;
    private String date;
    private List<FlashNews> news;

}
