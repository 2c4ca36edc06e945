/*
 * Builds HttpRequestTask objects around HttpURLConnection instances opened from a URL string. Each
 * one gets the shared read and connect timeouts before the connection is handed to the task. The
 * create methods differ only in the body they attach: none for createGet and createInput, a
 * parameter array, a single raw string, or a JSONObject. getCallerLocation is a separate helper
 * that formats one stack frame as a short class.method:line label.
 */
package jp.norbeza.smartphone.fukuishimbun.Network;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class HttpRequestFactory{
    /**
     * Values are in milliseconds and are set on the connection by every create method here. They
     * are static and non-final, so a change affects all later requests.
     */
    private static int readTimeoutMs= 30000;
    private static int connectTimeoutMs= 15000;
    public static final String getCallerLocation() {
        StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
        String packagename = caller.getClassName();
        int dot = packagename.lastIndexOf(".");
        return packagename.substring(dot+1) + "." + caller.getMethodName() + ":" + caller.getLineNumber();
    }
    public static final HttpRequestTask createGet(String url) throws MalformedURLException , IOException {

        URL urlObj = new URL(url);
        // openConnection does not connect yet, so the timeouts and flags set below still take
        // effect before the task uses the connection.
        HttpURLConnection con = (HttpURLConnection)urlObj.openConnection();
        con.setReadTimeout(HttpRequestFactory.readTimeoutMs);
        con.setConnectTimeout(HttpRequestFactory.connectTimeoutMs);
        // HttpURLConnection turns a GET into POST if output is enabled, so output stays
        // disabled here and the request remains a GET.
        con.setDoOutput(false);
        HttpRequestTask request = new HttpRequestTask(con);
        return request;
    }
    public static final HttpRequestTask createPostWithParams(String url,String[] params)throws MalformedURLException , IOException{
        URL urlObj = new URL(url);
        HttpURLConnection con = (HttpURLConnection)urlObj.openConnection();

        con.setReadTimeout(HttpRequestFactory.readTimeoutMs);
        con.setConnectTimeout(HttpRequestFactory.connectTimeoutMs);
        // With output enabled, HttpURLConnection sends a body and switches the request to POST.
        // How the array is encoded is left to HttpRequestTask.setPostParams.
        con.setDoOutput(true);
        HttpRequestTask request = new HttpRequestTask(con);
        request.setPostParams(params);
        return request;
    }

    public static final HttpRequestTask createPostWithParam(String url,String param)throws MalformedURLException , IOException{
        URL urlObj = new URL(url);
        HttpURLConnection con = (HttpURLConnection)urlObj.openConnection();

        con.setReadTimeout(HttpRequestFactory.readTimeoutMs);
        con.setConnectTimeout(HttpRequestFactory.connectTimeoutMs);
        con.setDoOutput(true);
        HttpRequestTask request = new HttpRequestTask(con);
        request.setPostData(param);
        return request;
    }
    public static final HttpRequestTask createInput(String url)throws MalformedURLException , IOException{
        URL urlObj = new URL(url);
        HttpURLConnection con = (HttpURLConnection)urlObj.openConnection();

        con.setReadTimeout(HttpRequestFactory.readTimeoutMs);
        con.setConnectTimeout(HttpRequestFactory.connectTimeoutMs);
        // Unlike createGet, this leaves doOutput at its default and only sets doInput.
        con.setDoInput(true);
        HttpRequestTask request = new HttpRequestTask(con);
        return request;
    }
    public static final HttpRequestTask createPostJson(String url,JSONObject params)throws MalformedURLException , IOException{
        URL urlObj = new URL(url);
        HttpURLConnection con = (HttpURLConnection)urlObj.openConnection();

        con.setReadTimeout(HttpRequestFactory.readTimeoutMs);
        con.setConnectTimeout(HttpRequestFactory.connectTimeoutMs);
        con.setDoOutput(true);
        HttpRequestTask request = new HttpRequestTask(con);
        // The JSONObject is handed to the task as is; serialisation happens inside
        // HttpRequestTask.
        request.setJsonData(params);
        return request;
    }


}
