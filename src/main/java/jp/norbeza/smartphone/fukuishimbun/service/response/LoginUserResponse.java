/*
 * Holds the reply to a login: a set of string values, an integer result and the logged-in User.
 * Lombok @Data generates the accessors, equals, hashCode and toString.
 */
package jp.norbeza.smartphone.fukuishimbun.service.response;

import jp.norbeza.smartphone.fukuishimbun.model.User;
import lombok.Data;

@Data
public class LoginUserResponse {

    private String article;

    private String image;

    private String breaking;

    private String category;

    private String gcm;

    private String settings;

    private String terms;

    private String credit;

    private String relation;

    private int result;

    private User user;

}
