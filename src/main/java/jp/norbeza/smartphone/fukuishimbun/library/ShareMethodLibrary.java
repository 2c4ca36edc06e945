/*
 * Builds and posts a system notification from JSON or plain text, and sends in-process broadcasts.
 * notifyFromJson and notifyWithText store the category, title, body and content text in fields,
 * replace nulls with "", then call showNotification. That method builds a back stack ending in
 * SplashActivity, creates channel "my_channel_01" on Android O and later, and posts under the
 * category tag and notificationId. showNotification clears context at its end, so each instance
 * posts one notification, and broadcastMessage must run before it.
 */
package jp.norbeza.smartphone.fukuishimbun.library;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import jp.norbeza.smartphone.fukuishimbun.CategoryActivity;
import jp.norbeza.smartphone.fukuishimbun.constant.AppConstants;
import jp.norbeza.smartphone.fukuishimbun.ui.splash.SplashActivity;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.co.kochinews.smartphone.R;

import org.json.JSONObject;

public class ShareMethodLibrary {
	private static final String TAG = "ShareMethodLibrary";
	private String title = "";
	private String body = "";
	private String contentText = "";
	private String subtitle = "";
	/**
	 * Used with the category as the notify tag; a later post with the same tag and id replaces the
	 * earlier one, so repeated "FN" posts from fresh instances, all with id 0, replace each other.
	 */
	private int notificationId = 0;
	private String category = "";
	private MessageCallback callback = null;
	/**
	 * Subclasses read this to build intents.
	 */
	protected Context context;

	public ShareMethodLibrary(Context ctx) {
		context = ctx;
	}

	private Intent createIntentWithExtras(Bundle bundle) {
		Intent intent = new Intent(this.context, SplashActivity.class);
		intent.putExtras(bundle);
		intent.putExtra(AppConstants.CLICK_ACTION_KEY, AppConstants.FLASH_NEWS_KEY);
		intent.setClass(this.context, SplashActivity.class);
		return intent;
	}

	/**
	 * showNotification calls this only for category "FN", always with null, so overrides must not
	 * rely on parentIntent.
	 */
	public Intent createSplashIntent(Intent parentIntent) {
		Intent intent = new Intent(this.context, SplashActivity.class);
		intent.setClass(this.context, SplashActivity.class);
		return intent;
	}

	/**
	 * Expects an object with "body" and "title". body is read first, so a missing title leaves
	 * body set and title unchanged. On a fresh instance a failed parse leaves both "", and
	 * showNotification then posts nothing.
	 */
	public void notifyFromJson(String category, String jsonText) {
		this.setCategory(category);

		try {
			JSONObject obj = new JSONObject(jsonText);
			this.contentText = this.body = obj.getString("body");
			this.title = obj.getString("title");
		} catch (Exception e) {
			DebugLog.error(TAG, String.format("JSONObject object parse Error!"));
		}

		if (this.title == null) {
			this.title = "";
		}

		if (this.contentText == null) {
			this.contentText = "";
			this.body = "";
		}

		this.showNotification(this.title, this.body, this.contentText);
	}

	public void showNotification(String title, String body, String contentText) {
		// Either a title or content text alone is enough. trim throws on null, so direct callers
		// must pass non-null strings.
		if (title.trim().isEmpty() && contentText.trim().isEmpty()) {
			return;
		}

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		Bundle bundle = new Bundle();
		PendingIntent pendingIntent;

		// The two branches use request codes 0 and 1, which keep their PendingIntents apart.
		// FLAG_UPDATE_CURRENT refreshes the extras of an existing one with the same code.
		if ("FN".equals(this.category)) {
			// Adds CategoryActivity's manifest-declared parent chain ahead of the splash intent,
			// so back navigation passes through those activities.
			stackBuilder.addParentStack(CategoryActivity.class);
			Intent intent = this.createSplashIntent(null);
			intent.putExtra("FLASHNEWS_OPEN", true);
			stackBuilder.addNextIntent(intent);

			pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			stackBuilder.addParentStack(CategoryActivity.class);
			Intent intent = new Intent(this.context, SplashActivity.class);
			intent.putExtras(bundle);
			intent.putExtra("FLASHNEWS_OPEN", true);
			intent.setClass(this.context, SplashActivity.class);
			stackBuilder.addNextIntent(intent);

			pendingIntent = stackBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		// This channel id must match the one created below; on Android O and later a post to a
		// channel that doesn't exist is not shown.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "my_channel_01");
		Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.norbeza_icon);
		builder.setSmallIcon(R.mipmap.norbeza_icon_notification);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			builder.setColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
		} else {
			builder.setColor(context.getResources().getColor(R.color.colorPrimaryDark));
		}

		builder.setLargeIcon(largeIcon);
		builder.setTicker(body);
		builder.setContentTitle(title);
		builder.setContentText(contentText);
		builder.setContentIntent(pendingIntent);
		builder.setAutoCancel(true);
		// -1 is Notification.DEFAULT_ALL: default sound, vibration and lights.
		builder.setDefaults(-1);
		builder.setOngoing(false);

		// The style attaches itself to the builder, so style.build() returns the builder's
		// notification with the full content text in its expanded view.
		NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(builder);
		style.bigText(contentText);
		builder.setStyle(style);

		Notification info = style.build();

		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (null != notificationManager) {
			String appName = context.getResources().getString(R.string.app_name);
			// Android8以上
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			// Creating an existing channel id again changes only its name, keeping the user's
			// sound and importance settings.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationChannel channel = new NotificationChannel("my_channel_01", appName, importance);
				AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
				channel.setSound(android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_NOTIFICATION), audioAttributes);
				channel.enableLights(true);
				notificationManager.createNotificationChannel(channel);
			}

			notificationManager.notify(this.category, this.getNotificationId(), info);
		}

		context = null;
	}

	/**
	 * Same field handling as notifyFromJson without parsing. An empty category, as the push
	 * service passes, takes the non-"FN" branch with request code 1.
	 */
	public void notifyWithText(String category, String titleText, String bodyText) {
		this.setCategory(category);

		try {
			this.contentText = this.body = bodyText;
			this.title = titleText;
		} catch (Exception e) {
			DebugLog.error(TAG, String.format("JSONObject object parse Error!"));
		}

		if (this.title == null) {
			this.title = "";
		}

		if (this.contentText == null) {
			this.contentText = "";
			this.body = "";
		}

		this.showNotification(this.title, this.body, this.contentText);
	}

	public String getContentText() {
		return contentText;
	}

	public MessageCallback getCallback() {
		return callback;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public int getNotificationId() {
		return notificationId;
	}

	public String getCategory() {
		return category;
	}

	public String getBody() {
		return body;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Sends "Hello" tagged with the current category whether or not a callback is set.
	 */
	public void broadcastHello() {
		if (this.getCallback() == null || !(this.getCallback() instanceof MessageCallback)) {
			this.broadcastMessage(this.getCategory(), "Hello");
			return;
		}

		this.broadcastMessage(this.getCategory(), "Hello");
	}

	/**
	 * Only receivers registered with LocalBroadcastManager in this process for this action get the
	 * tag and message extras. It needs context, so it must run before showNotification.
	 */
	public void broadcastMessage(String tag, String msg) {
		DebugLog.debug(TAG + " sender", "Broadcasting message");
		Intent intent = new Intent("FORCE_CUSTUM_BROADCAST_MESSAGE");
		intent.putExtra("tag", tag);
		intent.putExtra("message", msg);
		LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
	}

	public void send(String tag, String msg) {
		this.broadcastMessage(tag, msg);
	}

	public void setContentText(String contentText) {
		this.contentText = contentText;
	}

	public void setCallback(MessageCallback callback) {
		this.callback = callback;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Stored through setCallback; broadcastHello checks for it.
	 */
	interface MessageCallback {
		String getMessage();

		void onReceive();
	}
}
