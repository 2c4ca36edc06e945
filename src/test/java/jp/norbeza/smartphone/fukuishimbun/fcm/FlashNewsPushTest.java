/*
 * Passes two RemoteMessages straight to the app's FirebaseMessagingService: a flash-news message
 * whose "infomation" kind is FN, and a plain title-and-body message. Both notifications are then
 * read from Robolectric's NotificationManager shadow, and the flash item from Realm. The flash
 * notification is found by the tag "FN" and the plain one by the tag "" (both id 0), which shows
 * that the tag follows the message kind.
 */
package jp.norbeza.smartphone.fukuishimbun.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import io.realm.Realm;

import java.time.Duration;

import jp.norbeza.smartphone.fukuishimbun.model.FlashPush;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J4: a flash-news push is shown, opens the splash screen on tap and is stored; other pushes are shown plainly. */
@RunWith(RobolectricTestRunner.class)
public class FlashNewsPushTest {

    @Test
    public void flashNewsIsNotifiedAndStored() {
        FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm")
                .addData("infomation", "{\"date\":\"20250601T090000+0900\",\"version\":\"1\",\"kind\":\"FN\"}")
                .addData("message", "[{\"id\":\"5001\",\"title\":\"速報\",\"body\":\"県内で大雨警報\"}]")
                .build());
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm")
                .addData("title", "お知らせ").addData("body", "メンテナンスのお知らせ").build());

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification flash = shadowOf(nm).getNotification("FN", 0);
        assertEquals("速報", shadowOf(flash).getContentTitle());
        assertEquals("my_channel_01", flash.getChannelId());
        // A content intent may carry a stack of intents, and the last one is the activity that
        // opens on tap.
        Intent[] stack = shadowOf(flash.contentIntent).getSavedIntents();
        Intent tap = stack[stack.length - 1];
        assertEquals("jp.norbeza.smartphone.fukuishimbun.ui.splash.SplashActivity", tap.getComponent().getClassName());
        // The extra marks the start of the splash screen as coming from a flash-news tap.
        assertTrue(tap.getBooleanExtra("FLASHNEWS_OPEN", false));
        assertEquals("メンテナンスのお知らせ", shadowOf(shadowOf(nm).getNotification("", 0)).getContentText());

        // Idling the main looper for 500 ms gives the store write its chance to finish before the
        // query.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The stored row is found by the id from the message array, and its body is taken from the
        // same entry.
        FlashPush push = Realm.getDefaultInstance().where(FlashPush.class).equalTo("newsId", "5001").findFirst();
        assertEquals("県内で大雨警報", push.getBody());
    }
}
