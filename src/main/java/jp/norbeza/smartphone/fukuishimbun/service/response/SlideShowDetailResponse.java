/*
 * Pairs an integer result with a single data string, with accessors generated by Lombok.
 */
package jp.norbeza.smartphone.fukuishimbun.service.response;

import lombok.Data;

@Data
public class SlideShowDetailResponse {

    private int result;

    private String data;

}
