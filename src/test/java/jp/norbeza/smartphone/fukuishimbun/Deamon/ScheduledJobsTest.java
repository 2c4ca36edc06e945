/*
 * Tests that a job enqueued through ServiceQueueManager for the stored user id ends up as an
 * RTC_WAKEUP alarm that targets executeService after a boot broadcast. A second test checks that
 * starting executeService with an alarm-style intent runs a due one-shot download. Robolectric
 * only records service starts, so each test builds and starts executeService itself with the
 * recorded or hand-made intent. The second test first logs in through the form and waits for the
 * next activity before it enqueues.
 */
package jp.norbeza.smartphone.fukuishimbun.Deamon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import jp.norbeza.smartphone.fukuishimbun.AppDriver;
import jp.norbeza.smartphone.fukuishimbun.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** J2 and J3: the boot receiver schedules the queued jobs, and a fired alarm runs the due download. */
@RunWith(RobolectricTestRunner.class)
public class ScheduledJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * markStartNow fixes the start time that the alarm is measured from. Each call builds a fresh
     * ServiceQueueManager keyed by the current user id, and the queue it writes is read back by
     * later managers.
     */
    private ScheduledJob enqueue(String name, ScheduledJob.ScheduleType type, long interval) {
        ScheduledJob job = new ScheduledJob();
        job.setName(name);
        job.setType(type);
        job.setInterval(interval);
        job.markStartNow();
        new ServiceQueueManager(app, AppPreferences.getInstance().getNorbeZaUserId()).enqueue(job);
        return job;
    }

    @Test
    public void bootSetsTheAlarmForTheQueuedJob() {
        // An interval of 3,600,000 ms is one hour, so a job started at T is expected to fire at T
        // + 3,600,000.
        ScheduledJob job = enqueue("PackageDownloaderForce", ScheduledJob.ScheduleType.INTERVAL, 3600000L);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The boot receiver only requests the service; the test takes that recorded intent and
        // runs onCreate and onStartCommand (flags 0, start id 1) by hand.
        AppDriver.waitUntil("the service start", () -> shadowOf(app).peekNextStartedService() != null);
        Intent start = shadowOf(app).getNextStartedService();
        Robolectric.buildService(executeService.class, start).create().startCommand(0, 1);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        AppDriver.waitUntil("the alarm", () -> alarms.peekNextScheduledAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The 60,000 ms tolerance absorbs the time between markStartNow and the moment the service
        // computes the trigger.
        assertEquals(job.getStartTime() + 3600000L, alarm.getTriggerAtMs(), 60000);
        // The alarm's PendingIntent must lead back to executeService, so that a fired alarm runs
        // the queue.
        assertEquals(executeService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void firedAlarmRunsTheDueDownload() {
        AppDriver.launch();
        AppDriver.submitLogin(AppDriver.next("LoginActivity"), "standard@news-app.example", "standardpass", true);
        AppDriver.waitUntil("the login sync", AppDriver::hasStarted);
        // A one-shot job with interval 0, started now, is already due when the service runs.
        enqueue("PackageDownloaderForce", ScheduledJob.ScheduleType.ONESHOT, 0);

        // AlarmManager delivers the alarm's intent with FLAG_FROM_BACKGROUND added
        Intent alarm = new Intent(app, executeService.class).setFlags(Intent.FLAG_FROM_BACKGROUND);
        // A new start id of 2 distinguishes this start from any earlier one.
        Robolectric.buildService(executeService.class, alarm).create().startCommand(0, 2);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppDriver.waitUntil("the update notification", () -> shadowOf(nm).getNotification("PackageDownloaderAuto", 1) != null);
        assertEquals("", AppPreferences.getInstance().getDownloadRestrict());
        // After a successful run, the one-shot job is expected to have been removed from the
        // queue.
        assertTrue(new ServiceQueueManager(app, AppPreferences.getInstance().getNorbeZaUserId()).loadQueue().isEmpty());
    }
}
