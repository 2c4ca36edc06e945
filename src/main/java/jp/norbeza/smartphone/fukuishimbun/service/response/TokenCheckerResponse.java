/*
 * Lombok @Data holder for a token check's integer result and its kind string.
 */
package jp.norbeza.smartphone.fukuishimbun.service.response;

import lombok.Data;

@Data
public class TokenCheckerResponse {
	private int result;
	private String kind;
}
