/*
 * Runs one request over an HttpURLConnection inside the task's doInBackground. The inherited
 * multipartBody and body fields choose the request: multipart POST when multipartBody is set, form
 * POST when only body is set, otherwise the connection's default method. The result is a byte
 * array for responses without Content-Encoding, a String for encoded ones, "" when cancelled, null
 * for a status of 300 or more, or the caught exception. The finally block disconnects and clears
 * the connection, so each instance serves a single request.
 */
package jp.norbeza.smartphone.fukuishimbun.Network;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;

import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;

/**
 * AsyncTask wrapper class for this HTTP library.
 */
public class HttpRequestTask extends BaseHttpTask {

	private static final String LOG_TAG = "HttpLib";
	private HttpURLConnection mHttpURLConnection;
	/**
	 * These timeouts are applied only by the URL constructor; a connection passed in keeps its own
	 * settings.
	 */
	private int READ_TIMEOUT_MILLIS = 30000;
	private int CONNECT_TIMEOUT_MILLIS = 15000;

	public HttpRequestTask(String url) throws MalformedURLException, IOException {
		URL u = new URL(url);
		mHttpURLConnection = (HttpURLConnection)u.openConnection();
		mHttpURLConnection.setReadTimeout(READ_TIMEOUT_MILLIS);
		mHttpURLConnection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
		mHttpURLConnection.setDoOutput(true);
		// This is a process-wide system property, so keep-alive is turned off for every later
		// connection in the app, not just this one.
		System.setProperty("http.keepAlive", "false");
	}

	public HttpRequestTask(HttpURLConnection httpURLConnection) {
		mHttpURLConnection = httpURLConnection;
		System.setProperty("http.keepAlive", "false");
	}

	@Override
	protected Object doInBackground(Void... params) {
		OutputStream out = null;
		InputStream in = null;
		ByteArrayOutputStream byteArrayOutputStream = null;
		// The boundary is the current time in hex, e.g. 1700000000000 ms gives "18bcfe25ac0".
		String boundary = Long.toHexString(System.currentTimeMillis());
		// The platform default charset is used both in the Content-Type header and to decode
		// encoded responses.
		String charset = Charset.defaultCharset().displayName();
		int responseCode = 0;
		mHttpURLConnection.setUseCaches(false);

		try {

			// Cancellation is checked between every stage and returns "" so callers can tell it
			// apart from the null of an HTTP error status.
			if (isCancelled()) {
				DebugLog.debug(HttpRequestFactory.getCallerLocation(), "isCancelled: :" + this.toString());
				return "";
			}

			if (multipartBody != null) {
				mHttpURLConnection.setRequestMethod("POST");
				mHttpURLConnection.setRequestProperty("Content-Type",
						"multipart/form-data; boundary=" + boundary);
				ByteArrayOutputStream byteArrayOutputStreamCash = new ByteArrayOutputStream();
				// The multipart framing is first written to memory with the false flag only to
				// measure it; fixed-length streaming must be set before connect. E.g. 200 buffered
				// bytes, a multipartBody of length 5000 and a body of length 30 give 5230.
				writeMultipart(boundary, charset, byteArrayOutputStreamCash, false);
				int contentLength = byteArrayOutputStreamCash.toByteArray().length + (int)multipartBody.length();
				if (body != null) {
					contentLength += body.length();
				}
				mHttpURLConnection.setFixedLengthStreamingMode(contentLength);
			} else if (body != null) {
				mHttpURLConnection.setRequestMethod("POST");
				mHttpURLConnection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=" + charset);
				mHttpURLConnection.setFixedLengthStreamingMode(body.length());
			}

			if (isCancelled()) {
				DebugLog.debug(HttpRequestFactory.getCallerLocation(), "isCancelled: :" + this.toString());
				return "";
			}
			// Output is enabled only when there is something to send, replacing the true set by
			// the URL constructor.
			mHttpURLConnection.setDoOutput(multipartBody != null || body != null);
			mHttpURLConnection.connect();

			if (isCancelled()) {
				DebugLog.debug(HttpRequestFactory.getCallerLocation(), "isCancelled: :" + this.toString());
				return "";
			}
			if (multipartBody != null) {
				out = mHttpURLConnection.getOutputStream();
				writeMultipart(boundary, charset, out, true);
				out.flush();
				out.close();
			} else if (body != null) {
				out = mHttpURLConnection.getOutputStream();
				writeForm(charset, out);
				out.flush();
				out.close();
			}

			if (isCancelled()) {
				DebugLog.debug(HttpRequestFactory.getCallerLocation(), "isCancelled: :" + this.toString());
				return "";
			}
			responseCode = mHttpURLConnection.getResponseCode();

			// Only statuses below 300 are read; for any other, the response message is fetched but
			// discarded and null is returned.
			if (responseCode < HttpURLConnection.HTTP_MULT_CHOICE) {
				in = mHttpURLConnection.getInputStream();
			} else {
				mHttpURLConnection.getResponseMessage();
				return null;
			}

			String contentEncoding = mHttpURLConnection.getContentEncoding();
			int contentLength = mHttpURLConnection.getContentLength();
			DebugLog.debug(HttpRequestFactory.getCallerLocation(), "Content-Length:" + contentLength);

			// Without Content-Encoding the raw bytes are returned; with one, the body is decoded
			// to text with the default charset.
			if (contentEncoding == null) {
				BufferedInputStream bufferedInputStream = new BufferedInputStream(in);
				byteArrayOutputStream = new ByteArrayOutputStream();
				int readSize = 0;
				int readByte = 0;
				int totalByte = 0;
				byte[] buf = new byte[4096];
				while ((readByte = bufferedInputStream.read(buf)) > 0) {
					if (isCancelled()) {
						DebugLog.debug(HttpRequestFactory.getCallerLocation(), "isCancelled: :" + this.toString());
						return "";
					}
					totalByte +=readByte;
					// Progress is capped at 99 until the whole body has been read
					readSize = contentLength > 0 ? totalByte * 100 / contentLength : 0;
					if (readSize > 99) {
						readSize = 99;
					}
					publishProgress(readSize, this);
					byteArrayOutputStream.write(buf, 0, readByte);
				}
				bufferedInputStream.close();
				return byteArrayOutputStream.toByteArray();
			} else {
				String charsetName = charset;
				// Only gzip is decompressed; any other encoding is read as text unchanged.
				if ("gzip".equalsIgnoreCase(contentEncoding)) {
					in = new GZIPInputStream(in);
				}
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, charsetName));

				char[] buf = new char[4096];
				int readByte = 0;
				int readSize = 0;
				StringBuilder builder = new StringBuilder();
				while ((readByte = reader.read(buf)) > 0) {
					if (isCancelled()) {
						DebugLog.debug(HttpRequestFactory.getCallerLocation(), "isCancelled: :" + this.toString());
						return "";
					}

					readSize += readByte;
					DebugLog.debug(HttpRequestFactory.getCallerLocation(), "受信サイズ:" + readByte);
					// This counts characters against the header's byte length and is not capped,
					// so after gzip decompression it can pass 100.
					publishProgress((contentLength > 0 ? readSize * 100 / contentLength : 0), this);
					builder.append(buf, 0, readByte);
				}
				return builder.toString();
			}
		} catch (ProtocolException pe) {
			Log.e(LOG_TAG, pe + ":task:" + this.toString());
			try {
				Thread.sleep(3000);
			} catch (InterruptedException ie) {
				// do nothing
			}
			return pe;
		} catch (Exception e) {
			Log.w(LOG_TAG, e);
			return e;
		} finally {
			// This runs after every return above, including the cancellation and error-status
			// returns.
			try {
				if (mHttpURLConnection != null) {
					mHttpURLConnection.disconnect();
					mHttpURLConnection = null;
				}
				if (in != null) {
					in.close();
				}
				if (byteArrayOutputStream != null) {
					byteArrayOutputStream.close();
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}
}
