/*
 * Handles incoming push messages and manages topic subscriptions. Each message's "infomation" and
 * "message" data fields are parsed as JSON. A kind of "FN" stores a FlashPush record in Realm
 * after a short delay and posts a notification through FlashNewsNotifier. Any parse or read
 * failure instead posts a plain notification built from the notification payload or the data map.
 * Static helpers subscribe to and unsubscribe from topics and log each result through DebugLog.
 */
package jp.norbeza.smartphone.fukuishimbun.fcm;

import androidx.annotation.NonNull;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import io.realm.Realm;

import java.util.Map;

import jp.norbeza.smartphone.fukuishimbun.library.FlashNewsNotifier;
import jp.norbeza.smartphone.fukuishimbun.model.FlashPush;
import jp.norbeza.smartphone.fukuishimbun.model.User;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

	/**
	 * Must receive the Realm handed to a transaction block, because insertOrUpdate is a write and
	 * needs an open write transaction.
	 */
	private static void saveFlashPush(FlashPush flashPush, Realm realm) {
		realm.insertOrUpdate(flashPush);
	}

	/**
	 * Stores the record with both category and flg1 set to "FN" and the receive time in epoch
	 * milliseconds; a null id stores nothing.
	 */
	private static void showFlashNews(String newsId, String date, String title, String body) {
		if (newsId == null) {
			return;
		}

		FlashPush flashPush = new FlashPush();

		flashPush.setNewsId(newsId);
		flashPush.setDate(date);
		flashPush.setHead(title);
		flashPush.setBody(body);
		flashPush.setCategory("FN");
		flashPush.setFlg1("FN");
		flashPush.setDateReceive(System.currentTimeMillis());

		Realm realm = Realm.getDefaultInstance();
		try {
			// The block runs on a Realm background thread with its own instance r, so the write
			// goes through r rather than the outer realm.
			realm.executeTransactionAsync(r -> {
				saveFlashPush(flashPush, r);
			});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (realm != null) {
				realm.close();
			}
		}
	}

	/**
	 * Completion listener body for unsubscribeTopic; the log text depends on whether the task
	 * succeeded.
	 */
	private static void logUnsubscribeResult(String topic, Task<Void> task) {
		String msg = "Firebase topic unsubscribe " + topic;
		if (!task.isSuccessful()) {
			msg = "Firebase topic unsubscribe failed" + topic;
		}
		DebugLog.debug(DebugLog.getCallerLocation(), msg);
	}

	private void handleRemoteMessage(RemoteMessage remoteMessage) {
		RemoteMessage.Notification notification = remoteMessage.getNotification();
		DebugLog.debug(DebugLog.getCallerLocation(), "notification=[" + notification + "]");
		DebugLog.debug(DebugLog.getCallerLocation(), "from=[" + remoteMessage.getFrom() + "]");
		DebugLog.debug(DebugLog.getCallerLocation(), "data=[" + remoteMessage.getData().toString() + "]");

		// String.format turns a missing key into the text "null", which JSONObject rejects, so the
		// message then takes the fallback path in the catch block.
		String infomationString = String.format("%s", remoteMessage.getData().get("infomation"));
		// Wraps the raw value so an array text parses as an object member; for example
		// [{"id":"7","title":"T","body":"B"}] becomes {"message":[{...}]}.
		String messageString = String.format("{\"message\":%s}", remoteMessage.getData().get("message"));

		try {
			JSONObject info = new JSONObject(infomationString);
			String date = info.getString("date");
			// The value is discarded, but getString throws when "version" is absent, so such
			// payloads go to the fallback.
			info.getString("version");
			String kind = info.getString("kind");

			JSONObject messageJson = new JSONObject(messageString);
			JSONArray messageArray = messageJson.getJSONArray("message");

			// Only the first element is used, and an empty array throws into the fallback.
			JSONObject messageFirstElement = messageArray.getJSONObject(0);
			String messageFirst = messageFirstElement.toString();

			// Other kinds parse without error and produce neither a record nor a notification.
			if (kind.compareTo("FN") == 0) {
				JSONObject message = new JSONObject(messageFirst);
				String id = message.getString("id");
				String body = message.getString("body");
				String title = message.getString("title");

				// Realm async transactions need a Looper thread, so the save is posted to the main
				// looper, 500 ms later, instead of running on the message thread.
				Handler handler = new Handler(Looper.getMainLooper());
				final String dateFinal = date;
				handler.postDelayed(() -> showFlashNews(id, dateFinal, title, body), 500);

				FlashNewsNotifier notifier = new FlashNewsNotifier(this);
				notifier.notifyFromJson("FN", messageFirst);
			}
		} catch (Exception e) {
			try {
				String title = "";
				String body = "";

				RemoteMessage.Notification notice = remoteMessage.getNotification();
				Map<String, String> data = remoteMessage.getData();

				if (notice != null) {
					title = notice.getTitle();
					body = notice.getBody();
				} else if (remoteMessage.getData().size() > 0) {
					title = data.get("title");
					body = data.get("body");
				}

				FlashNewsNotifier notifier = new FlashNewsNotifier(this);
				notifier.notifyWithText("", title, body);
			} catch (Exception ee) {
				ee.printStackTrace();
			}

			e.printStackTrace();
		}
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		handleRemoteMessage(remoteMessage);
	}

	@Override
	public void onNewToken(@NonNull String token) {
		super.onNewToken(token);
		registerToken(token);
	}

	private void registerToken(String token) {
	}

	/**
	 * Issues one subscribe and two unsubscribes without waiting between them; only the subscribe
	 * result is logged.
	 */
	private static void updateTopics(String toTopic, String excludeTopic1, String excludeTopic2) {
		subscribeTopic(toTopic);
		FirebaseMessaging.getInstance().unsubscribeFromTopic(excludeTopic1);
		FirebaseMessaging.getInstance().unsubscribeFromTopic(excludeTopic2);
	}

	/**
	 * Subscription completes asynchronously; the listener logs success or failure with the topic
	 * name.
	 */
	private static void subscribeTopic(String topic) {
		FirebaseMessaging.getInstance().subscribeToTopic(topic)
										 .addOnCompleteListener(new OnCompleteListener<Void>() {
											 @Override
											 public void onComplete(@NonNull Task<Void> task) {
												 String msg = "Firebase topic subscribe " + topic;
												 if (!task.isSuccessful()) {
													 msg = "Firebase topic subscribe failed" + topic;
												 }
												 DebugLog.debug(DebugLog.getCallerLocation(), msg);
											 }
										 });
	}

	public static void subscribeAll() {
		subscribeTopic("all");
	}

	private static void unsubscribeTopic(String topic) {
		FirebaseMessaging.getInstance().unsubscribeFromTopic(topic).addOnCompleteListener(task -> logUnsubscribeResult(topic, task));
	}

	public static void initTopics() {
	}

	public static void releaseTopics() {
	}

	public static void updateUser(User user) {
	}
}
