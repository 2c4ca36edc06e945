/*
 * Builds device-registration and location requests for the app's backend. The two registerDevice
 * variants take a post array from User, put regId and gcmUse name/value pairs in slots 8 to 11,
 * start the request through HttpRequestFactory and return the started task. registerGcmDevice
 * instead posts one form string from buildRegisterParams to the link that UserDao holds.
 * requestLocation only queues its request on a MultiHttpRequest. getDeviceType supplies the
 * "sp"/"tb" type for the location and GCM strings.
 */
package jp.norbeza.smartphone.fukuishimbun.Network;

import android.content.Context;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;

import jp.norbeza.smartphone.fukuishimbun.BaseApp;
import jp.norbeza.smartphone.fukuishimbun.Network.BaseHttpTask.NetworkResultListener;
import jp.norbeza.smartphone.fukuishimbun.constant.AppConstants;
import jp.norbeza.smartphone.fukuishimbun.model.User;
import jp.norbeza.smartphone.fukuishimbun.parser.BaseParser;
import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;

/**
 * HTTP Request Helper
 */
public class HttpRequestHelper {

	private static final String LOG_TAG = "HttpLibUtils";
	/**
	 * One shared instance, handed out by getDateFormat; its pattern has no separator between
	 * hours, minutes and seconds.
	 */
	private static final SimpleDateFormat dateFormat;



	static {
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HHmmss");
	}


	/**
	 * Returns the started task, whose result goes to nrl, or null when creating or starting it
	 * throws.
	 */
	public static final BaseHttpTask registerDevice(Context context, String strGcmRegId, String lAppNo, String mUserId, String mToken, String prefId, NetworkResultListener nrl) {
		String[] postArray = null;
		HttpRequestTask httpTask = null;

		// The writes to indexes 8 through 11 need the returned array to have at least twelve
		// slots; index 1 is logged as the user id.
		postArray = User.getInstance(context).getUserPostWithSize(4, mUserId, mToken, prefId);
		DebugLog.info(LOG_TAG, String.format("registering device (regId = %s) UserId = %s", strGcmRegId, postArray[1]));
		// Slots go in name/value order, so this adds regId=<id> and gcmUse=1 to the user fields.
		postArray[8] = "regId";
		postArray[9] = strGcmRegId;
		postArray[10] = "gcmUse";
		postArray[11] = "1";
		try {
			httpTask = HttpRequestFactory.createPostWithParams(lAppNo, postArray);
			httpTask.setResultListener(nrl);
			httpTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return httpTask;
	}

	/**
	 * Same as registerDevice, but the user fields come from getUserPostWithSize(4) with no id,
	 * token or pref id passed in.
	 */
	public static final BaseHttpTask registerDeviceSimple(Context context, String strGcmRegId, String lAppNo, NetworkResultListener nrl) {
		String[] postArray = null;
		HttpRequestTask httpTask = null;

		postArray = User.getInstance(context).getUserPostWithSize(4);


		DebugLog.info(LOG_TAG, String.format("registering device (regId = %s) UserId = %s", strGcmRegId, postArray[1]));
		postArray[8] = "regId";
		postArray[9] = strGcmRegId;
		postArray[10] = "gcmUse";
		postArray[11] = "1";
		try {
			httpTask = HttpRequestFactory.createPostWithParams(lAppNo, postArray);
			httpTask.setResultListener(nrl);
			httpTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return httpTask;
	}

	/**
	 * Unlike the two registerDevice methods, this sends gcmUse as "0" and posts to the GCM link
	 * stored by UserDao rather than to lAppNo.
	 */
	public static final HttpRequestTask registerGcmDevice(Context context, String strGcmRegId, NetworkResultListener nrl) {
		String url = UserDao.getInstance().getGcmLink();
		HttpRequestTask task = null;
		String gcmUse = "0";
		// The user post array is built here only to log its user id.
		DebugLog.info(LOG_TAG, String.format("registering device (regId = %s) UserId = %s", strGcmRegId, User.getInstance(context).getUserPostWithSize(4)[1]));
		String param = buildRegisterParams(context, strGcmRegId, gcmUse);
		try {
			task = HttpRequestFactory.createPostWithParam(url, param);
			task.setResultListener(nrl);
			task.execute();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return task;
	}

	/**
	 * Sends nothing itself: it adds the URL, form string and parser to mhreq, which performs the
	 * request later.
	 */
	public static final void requestLocation(MultiHttpRequest mhreq, Context context, BaseParser parser) throws MalformedURLException, IOException {

		String postString;
		String[] postArray = new String[2];
		postArray[0] = UserDao.getInstance().getUserId();
		postArray[1] = UserDao.getInstance().getToken();
		String url = AppConstants.APP_SERVER_ENV + "ap/bzapp_location.php";

		postString = "user_id=" + postArray[0] + "&token_id=" + postArray[1] + "&type=" + getDeviceType(context);
		// The token is masked in the log output
		DebugLog.debug(LOG_TAG, postString.replaceAll("token_id=[^&]*", "token_id=***"));
		mhreq.addProcess(url, postString, parser);
	}

	/**
	 * An app status of 1 gives "sp" and any other value gives "tb"; the context argument is not
	 * used.
	 */
	public static final String getDeviceType(Context context) {
		String type = "sp";
		int appStatus = BaseApp.getInstance().getAppStatus();
		if (appStatus != 1) {
			type = "tb";
		}
		return type;
	}

	public static final String buildRegisterParams(Context context, String strGcmRegId, String gcmUse) {
		// Values are joined as they are, without URL encoding; a null id or token becomes the text
		// "null" through string concatenation.
		String params = "user_id=" + UserDao.getInstance().getUserId()
				+"&token_id=" + UserDao.getInstance().getToken()
				+ "&type=" + getDeviceType(context)
				+ "&regId=" + strGcmRegId
				+ "&gcmUse=" + gcmUse;
        // The token is masked in the log output
        DebugLog.debug(LOG_TAG, params.replaceAll("token_id=[^&]*", "token_id=***"));
        return params;
    }

	public static final SimpleDateFormat getDateFormat() {
		return dateFormat;
	}
}
