/*
 * Builder-made settings holding an Android Context, base URL and auth string.
 */
package jp.norbeza.smartphone.fukuishimbun.service.core;

import android.content.Context;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class ApiConfig {

    private Context context;
    private String  baseUrl;
    private String  auth;

}
