package jp.norbeza.smartphone.fukuishimbun.Network;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * AsyncTask base of the HTTP tasks. doInBackground returns the response body, or the Exception that
 * stopped the request; the listeners are called on the main thread.
 */
public abstract class BaseHttpTask extends AsyncTask<Void, Object, Object> {

    public interface NetworkResultListener {
        void onSuccess(Object data, BaseHttpTask task);

        void onCancelled(Exception e, BaseHttpTask task);

        void onError(Exception e, BaseHttpTask task);
    }

    public interface TaskCallback {
        void onProgressUpdate(int percentage, BaseHttpTask task);
    }

    /** Form-encoded (or plain) request body. */
    protected String body;
    /** File sent as a multipart part; body, if set, goes in a part of its own. */
    protected File multipartBody;
    /** Alternating keys and values. */
    protected String[] formParams;

    private NetworkResultListener resultListener;
    private TaskCallback taskCallback;

    @Override
    protected void onProgressUpdate(Object... values) {
        if (taskCallback != null) {
            taskCallback.onProgressUpdate((Integer) values[0], this);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (resultListener == null) {
            return;
        }
        if (result instanceof Exception) {
            resultListener.onError((Exception) result, this);
        } else {
            resultListener.onSuccess(result, this);
        }
    }

    @Override
    protected void onCancelled(Object result) {
        if (resultListener != null) {
            resultListener.onCancelled(new Exception("cancelled"), this);
        }
    }

    protected void writeForm(String charset, OutputStream out) throws IOException {
        out.write(body.getBytes(charset));
    }

    /**
     * Without content only the part headers and boundaries are written, so the full length is this
     * plus the file length plus body's length.
     */
    protected void writeMultipart(String boundary, String charset, OutputStream out, boolean withContent) throws IOException {
        String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"";
        if (body != null) {
            out.write((head + "body\"\r\n\r\n").getBytes(charset));
            if (withContent) {
                out.write(body.getBytes(charset));
            }
            out.write("\r\n".getBytes(charset));
        }
        out.write((head + "file\"; filename=\"" + multipartBody.getName()
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(charset));
        if (withContent) {
            InputStream in = new FileInputStream(multipartBody);
            try {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
        }
        out.write(("\r\n--" + boundary + "--\r\n").getBytes(charset));
    }

    /**
     * Joins alternating keys and values as key=value&..., each URL-encoded as UTF-8; null is "".
     */
    public void setPostParams(String[] params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(params[i] == null ? "" : params[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
        }
        body = sb.toString();
    }

    public void setParams(String[] params) {
        formParams = params;
    }

    public void setPostData(String data) {
        body = data;
    }

    public void setJsonData(JSONObject json) {
        body = json.toString();
    }

    public void setResultListener(NetworkResultListener listener) {
        resultListener = listener;
    }

    public void setListener(NetworkResultListener listener) {
        resultListener = listener;
    }

    public void setNetworkResultListener(NetworkResultListener listener) {
        resultListener = listener;
    }

    public void setTaskCallback(TaskCallback callback) {
        taskCallback = callback;
    }
}
