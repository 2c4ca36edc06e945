/*
 * Runs one automatic news update for a logged-in user: it reads the stored User, checks the
 * network, refreshes the category list, then refreshes the articles. Control runs through chained
 * callbacks: the category request's success starts the article request. A completed article update
 * shows a toast and a notification. Both requests clear the download-restriction preference, on
 * article completion or on any request error. While there is no connection, startAutoUpdate blocks
 * the calling thread and calls itself again.
 */
package jp.norbeza.smartphone.fukuishimbun.loader;

import android.content.Context;
import android.widget.Toast;

import io.realm.Realm;

import java.util.Calendar;

import jp.norbeza.smartphone.fukuishimbun.BaseApp;
import jp.norbeza.smartphone.fukuishimbun.library.FlashNewsNotifier;
import jp.norbeza.smartphone.fukuishimbun.library.ShareMethodLibrary;
import jp.norbeza.smartphone.fukuishimbun.model.User;
import jp.norbeza.smartphone.fukuishimbun.service.interactor.GetArticleInteractor;
import jp.norbeza.smartphone.fukuishimbun.service.interactor.GetCategoryInteractor;
import jp.norbeza.smartphone.fukuishimbun.service.interactor.RequestCallback;
import jp.norbeza.smartphone.fukuishimbun.utils.AppPreferences;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.norbeza.smartphone.fukuishimbun.widget.NetworkTypeDetector;

/**
 * Web APIからカテゴリ・記事をダウンロードするときに使用するクラス
 */
public class AutoPackageDownloader {

	/**
	 * Also passed to the notifier as its category, so it does more than tag log lines.
	 */
	private static final String logTag = "PackageDownloaderAuto";
	/**
	 * 未接続時の再試行回数
	 */
	private int retryCount = 0;

	/**
	 * Every automatic-update notification uses this same id.
	 */
	protected static final int notificationId = 1;
	/**
	 * These three texts are overwritten on each completed article update and then passed to the
	 * notifier.
	 */
	protected String summary = "";
	protected String title = "";
	protected String message = "";
	protected Context context = null;

	/**
	 * コンストラクタ
	 *
	 * @param context  コンテキスト
	 */
	public AutoPackageDownloader(Context context) {
		this.context = context;
	}

	/**
	 * ダウンロード制限の設定を空に戻すメソッド
	 */
	private void clearLastUpdate(){
		AppPreferences.getInstance().setDownloadRestrict("");
	}

	/**
	 * 記事を自動更新させるメソッド
	 */
	private void autoUpdateArticles() {
		// 記事を取得する。
		GetArticleInteractor interactor = new GetArticleInteractor(context, false);
		// Only a result of 2 counts as a completed update; any other value shows nothing and
		// leaves the download restriction as it is.
		interactor.request(new RequestCallback<Integer>() {
			@Override
			public void onSuccess(Integer data) {
				// 記事取得が完了した際の処理
				if (data.intValue() == 2) {
					DebugLog.debug(logTag, "onParserCompleted");
					// トースト表示
					Toast.makeText(context, "自動更新が完了しました。", Toast.LENGTH_SHORT).show();
					// 設定
					Calendar calendar = Calendar.getInstance();
					title = "ニュースが更新されました。";
					// With DATE 5 and HOUR_OF_DAY 14 this builds "5日14時の自動更新が完了", and the message
					// adds a second line to it.
					summary = calendar.get(Calendar.DATE) + "日" + calendar.get(Calendar.HOUR_OF_DAY) + "時の自動更新が完了";
					message = summary + "\nタップすると自動更新した記事を表示します。";
					ShareMethodLibrary instance = new FlashNewsNotifier(context);
					instance.setCategory(logTag);
					instance.setNotificationId(notificationId);
					instance.showNotification(title, summary, message);
					// Runs only after the notification, so the restriction is cleared only when
					// the update has completed.
					clearLastUpdate();
				}
			}

			@Override
			public void onError(String errorMessage) {
				// A failed article request also clears the download restriction, just as a
				// completed one does.
				handleArticleError(AutoPackageDownloader.this);
			}

			// A cancelled retry does nothing, so the restriction is left in place.
			@Override
			public void onCancelRetry() {
			}
		});
	}

	/**
	 * カテゴリーの更新をかけるメソッド
	 */
	private void updateCategories() {
		// カテゴリリスト取得 呼び出し
		GetCategoryInteractor checkInteractor = new GetCategoryInteractor(context, false);
		checkInteractor.request(new RequestCallback<Void>() {
			@Override
			public void onSuccess(Void data) {
				// Articles are fetched only after the category list has been fetched successfully.
				handleCategorySuccess(AutoPackageDownloader.this);
			}

			@Override
			public void onError(String errorMessage) {
				// A category failure uses the same error handling as an article failure and never
				// starts the article request.
				handleArticleError(AutoPackageDownloader.this);
			}

			@Override
			public void onCancelRetry() {
			}
		});
	}

	/**
	 * 記事の更新を開始するメソッド
	 */
	public void startAutoUpdate(){
		// Applicationのインスタンスを取得し、realmを初期化。
		BaseApp baseApp = BaseApp.getInstance();
		baseApp.initRealm();

		// Userを取得する。
		Realm realm = Realm.getDefaultInstance();
		// Only the first User found is read; a null result stops the update below.
		realm.beginTransaction();
		User user = realm.where(User.class).findFirst();
		realm.commitTransaction();
		realm.close();

		// ユーザーを取得できているか、自動ログインかつ期限切れかの確認
		if (user != null && user.isAutoLogin() && user.isExpired()) {
			// 通信状況の確認
			int connectionType = NetworkTypeDetector.getConnectionType(context, Context.CONNECTIVITY_SERVICE, Context.TELEPHONY_SERVICE);
			switch (connectionType){
				// 未接続の場合
				case 0: {
					// retryCount starts at 0 and sleeps happen for the values 0 to 6. That makes
					// at most 7 waits of 300000 ms (35 minutes) before the eighth pass stops.
					if (retryCount > 6) {
						// 再試行回数の上限を超えたら繰り返し処理をやめる
						break;
					}
					try {
						DebugLog.debug(DebugLog.getCallerLocation(),"retryCount=[" + retryCount + "] sleep:"+ 5 * 60 * 1000 + "ミリ秒");
						retryCount++;
						Thread.sleep(5 * 60 * 1000);
						// The recursive call runs on the same thread after the sleep and rechecks
						// the user and the connection from scratch. An interrupt only prints the
						// stack trace and ends this pass.
						startAutoUpdate();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					break;
				}
				// 上記以外の環境の場合
				default:
					// 多重起動してるなら処理をやめる
					if(BaseApp.isDuplicateLaunch()){
						return;
					}
					// Runs for any connection type other than 0, unless BaseApp reports a
					// duplicate launch.
					updateCategories();
					break;
			}

		}
	}
	/**
	 * Static helpers give both anonymous callbacks one shared entry point for clearing the
	 * restriction and for starting the article request.
	 */
	static void handleArticleError(AutoPackageDownloader downloader) {
		downloader.clearLastUpdate();
	}

	static void handleCategorySuccess(AutoPackageDownloader downloader) {
		downloader.autoUpdateArticles();
	}
}
