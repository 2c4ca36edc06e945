/*
 * Abstract Service base for a periodic background task that concrete subclasses define through
 * scheduleNextPlan and runDaemonTask. launch starts the subclass: on Android O and later as a
 * foreground service, and onCreate then promotes it with an ongoing notification. onStartCommand
 * runs the task only for an intent whose flags equal FLAG_FROM_BACKGROUND; any other start asks
 * the subclass to plan. scheduleNextAlarm sets a wake-up alarm intervalMillis from now that
 * restarts the same class, and cancelScheduled cancels that alarm.
 */
package jp.norbeza.smartphone.fukuishimbun.Deamon;

import androidx.annotation.RequiresApi;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.core.app.NotificationCompat;

import jp.norbeza.smartphone.fukuishimbun.utils.AppPreferences;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.co.kochinews.smartphone.R;

abstract class BootStrapService extends Service {
    private static final String LOG_TAG = "NewsApp.BootStrapService";

    private long intervalMillis;

    protected abstract void scheduleNextPlan();
    protected abstract void runDaemonTask();

    /**
     * Starts the runtime subclass with an extra type=start. The returned object is the one launch
     * was called on, not the instance the system creates and runs, so fields set on it do not
     * reach the running service. On O and later, startForegroundService requires the service to
     * call startForeground soon afterwards, which onCreate does.
     */
    public BootStrapService launch(Context context) {
        final Intent queryIntent = new Intent(context, this.getClass());
        queryIntent.putExtra("type", "start");
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            context.startForegroundService(queryIntent);
        }else{
            context.startService(queryIntent);
        }

        return this;
    }

    /**
     * A PendingIntent with the same component and request code 0 matches the one built by
     * scheduleNextAlarm, because extras are ignored in that match. Cancelling it removes the
     * pending alarm before the service stops itself.
     */
    public void cancelScheduled(Context context) {

        Intent intent = new Intent(context, this.getClass());
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, flags);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        stopSelf();
    }

    public long getIntervalMillis() {
        return intervalMillis;
    }

    public void setIntervalMillis(long intervalMillis){
        this.intervalMillis = intervalMillis;
    }

    /**
     * Gives subclasses the stored user id from preferences.
     */
    protected String getStoredName(){
        return AppPreferences.getInstance().getNorbeZaUserId();
    }

    public void scheduleNextAlarm() {

        // Wall-clock time in milliseconds; for example, an interval of 60000 fires one minute from
        // now. If setIntervalMillis was never called, the interval is 0 and the trigger time is
        // now.
        long triggerAtTime = System.currentTimeMillis() + getIntervalMillis();
        Intent intent = new Intent(this, getClass());
        PendingIntent pending = PendingIntent.getService(
            this, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP wakes the device at the trigger time, and a new alarm for the same
        // PendingIntent replaces the old one.
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtTime, pending);
    }

    /**
     * Plain Binder that passes every transaction to the default handling, so bound clients get no
     * custom interface.
     */
    protected final IBinder binder = new Binder(){
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return super.onTransact(code, data, reply, flags);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Promoting to foreground here matches launch, which uses startForegroundService on O and
     * later.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Android Oreo以上の場合
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Foreground Serviceとして起動させる
            startForegroundNotification();
        }
    }

    /**
     * Creates channel my_channel_01, named after app_name, with default importance, the default
     * notification sound and private lock-screen visibility. Creating a channel that already
     * exists does not change the sound or importance it already has.
     */
    @RequiresApi(26)
    private String createChannel(NotificationManager notificationManager){
        String publicId = "my_channel_01";
        String channelName = getResources().getString(R.string.app_name);

        // 通知チャンネルの作成
        NotificationChannel channel =
                new NotificationChannel(
                        publicId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        AudioAttributes audioAttributes =
                new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build();
        channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationManager.createNotificationChannel(channel);
        return publicId;
    }

    // Foreground Serviceとして起動させる
    @TargetApi(Build.VERSION_CODES.O)
    private void startForegroundNotification() {
        // Only onCreate calls this, and only on O or later, so the else branch below is not
        // reached from there. The notification is ongoing and uses id 1.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        String id = "";
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            id = createChannel(notificationManager);
        }else{
            id = "my_channel_01";
        }
        // 常駐通知を作成
        Notification notification =
                new NotificationCompat.Builder(this, id)
                        .setOngoing(true)
                        .setSmallIcon(R.mipmap.norbeza_icon_notification)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setCategory("service")
                        .build();

        startForeground(1, notification);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        super.onStartCommand(intent, flags, startId);
        DebugLog.debug(LOG_TAG, "デーモン処理開始:startId:"+startId+":Intent:"+intent);

        // The flags must equal FLAG_FROM_BACKGROUND exactly, so any extra flag selects planning. A
        // null intent, as delivered when the system restarts a sticky service, also selects
        // planning.
        if( intent!=null && intent.getFlags() == Intent.FLAG_FROM_BACKGROUND ){
            runDaemonTask();
        }else{
            DebugLog.debug(LOG_TAG, "makeNextPlan起動の場合");
            scheduleNextPlan();
        }

        // START_STICKY asks the system to recreate the service after it is killed, calling this
        // again with a null intent.
        return START_STICKY;
    }

}
