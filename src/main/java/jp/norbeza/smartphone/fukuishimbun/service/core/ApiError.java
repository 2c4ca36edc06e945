package jp.norbeza.smartphone.fukuishimbun.service.core;

/**
 * Error with the same "code" and "messages" keys as the API's JSON envelope, so Gson can also read
 * it from an error body.
 */
public class ApiError {

    private int code;
    private String messages;

    public ApiError(int code, String messages) {
        this.code = code;
        this.messages = messages;
    }
}
