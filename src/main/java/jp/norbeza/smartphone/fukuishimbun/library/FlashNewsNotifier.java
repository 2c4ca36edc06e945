/*
 * Overrides the splash intent used when showNotification handles category "FN", targeting
 * SplashActivity without copying anything from a parent intent.
 */
package jp.norbeza.smartphone.fukuishimbun.library;

import android.content.Context;
import android.content.Intent;

import jp.norbeza.smartphone.fukuishimbun.ui.splash.SplashActivity;

public class FlashNewsNotifier extends ShareMethodLibrary {
	public FlashNewsNotifier(Context context) {
		super(context);
	}


	/**
	 * showNotification passes null here, so parentIntent is never read.
	 */
	@Override
	public Intent createSplashIntent(Intent parentIntent) {
		Intent intent = new Intent(this.context, SplashActivity.class);
		intent.setClass(this.context, SplashActivity.class);
		return intent;
	}
}
