/*
 * Runs due jobs and sets the next wake-up for a background daemon built on BootStrapService. When
 * the daemon fires, runDaemonTask starts a thread that loads the job queue for the stored name. It
 * hands due jobs to runIfForced, drops one-shot jobs and restamps the start times of repeating
 * jobs, then saves the queue. It then computes the shortest delay to any job and sets the alarm.
 * Both queue-handling methods are synchronized on the instance, so a run and a reschedule never
 * interleave.
 */
package jp.norbeza.smartphone.fukuishimbun.Deamon;

import android.content.Context;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;

public class executeService extends BootStrapService {

	private static final String TAG = "NorbeZa.executeService";

	/**
	 * The constructor overwrites this each time, so it refers to the most recently constructed
	 * service.
	 */
	private static volatile executeService instance =null;

	public executeService() {
		super();
		instance = this;
	}
	
	//デーモン起動時の処理
	private synchronized void processDueTasks() {
		DebugLog.debug(TAG, "Call　Deamon userId:"+getStoredName());
		long nowTime = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		
		ServiceQueueManager sqm = new ServiceQueueManager(getApplicationContext(),getStoredName());
		List<ScheduledJob> jobqueue = sqm.loadQueue();

		Iterator<ScheduledJob> it = jobqueue.iterator();  
		while(it.hasNext()){
			ScheduledJob nextJob = it.next();
			DebugLog.debug(TAG, nextJob.getType()+":"+nextJob.getName()+":"+nextJob.getInterval());
			if (ScheduledJob.ScheduleType.ONESHOT.equals(nextJob.getType())) {
				nextJob.runIfForced(this.getApplicationContext());
				it.remove();
			} else 	if (ScheduledJob.ScheduleType.INTERVAL.equals(nextJob.getType())) {
				// An interval job is due once its interval has elapsed since its start time. For
				// example, with start 0, interval 60000 and now 60000 it runs, and its start time
				// becomes 60000.
				if ((nowTime - nextJob.getStartTime()) >= nextJob.getInterval()){
					nextJob.runIfForced(this.getApplicationContext());
					//for SchedulingQueueSave
					nextJob.setStartTime(nowTime);
				}
				
			}else if (ScheduledJob.ScheduleType.DAYOFHOUR.equals(nextJob.getType())) {
				long day_hour = nextJob.getInterval();
				long preTime = nextJob.getStartTime();
				Calendar calendar1 = Calendar.getInstance();
				calendar1.clear();
				calendar1.set(year,month,day,0,0,0);
				// The slot is today's midnight plus the stored value in hours, so a value of 7
				// gives 07:00 today.
				long taskTime = calendar1.getTimeInMillis()+ day_hour*60L*60L*1000L;
				DebugLog.debug(TAG, "pre:"+preTime+":next:"+taskTime+":now:"+nowTime);
				// The job runs only if its last run came before today's slot and the slot has
				// passed, so it runs at most once a day.
				if (preTime < taskTime && taskTime <= nowTime){
					nextJob.runIfForced(this.getApplicationContext());
					//for SchedulingQueueSave
					nextJob.setStartTime(nowTime);
				}
			}
		}
		// Saving after the loop keeps the removed one-shot jobs and the new start times; without
		// it, the same jobs would run again on the next wake-up.
		sqm.saveQueue();
	}
	
	
	//デーモン起動時の処理
	static void runDueTasks(executeService deamon) {
		deamon.processDueTasks();
	}
	

	@Override
	protected void runDaemonTask() {
		new Thread(new Runnable() {
			public void run() {
				// scheduleNext reloads the saved queue, so it must come after processing to see
				// the updated start times.
				executeService.runDueTasks(executeService.this);
				scheduleNext();
			}
		}).start();
	}


	@Override
	protected void scheduleNextPlan(){
		new Thread(new Runnable() {
			public void run() {
				DebugLog.debug(TAG, "makeNextPlan run:");
				scheduleNext();
			}
		}).start();
		
	}
	
	// Picks the shortest delay until the next due job and reschedules the alarm.
	protected synchronized void scheduleNext() {
		DebugLog.debug(TAG, "nextSchedule:");
		// Zero means no candidate yet; with an empty queue it stays zero and no alarm is set.
		long nextTime =0;
		long nowTime = System.currentTimeMillis(); 
		ServiceQueueManager sqm = new ServiceQueueManager(getApplicationContext(),getStoredName());
		List<ScheduledJob> jobqueue = sqm.loadQueue();

		long nextBasetime =0;
		for (int i =0;i < jobqueue.size(); i++){
			ScheduledJob nextJob = jobqueue.get(i);
			DebugLog.debug(TAG, nextJob.getType()+":"+nextJob.getName()+":"+nextJob.getInterval());
			if (ScheduledJob.ScheduleType.ONESHOT.equals(nextJob.getType())) {
				if (nextJob.getInterval() > 0 ){
					nextBasetime= nextJob.getInterval();
				}else {
					nextBasetime= 900000L;
				}
			} else if (ScheduledJob.ScheduleType.INTERVAL.equals(nextJob.getType())) {
				// This is the time left until the job is due; an overdue job falls back to 900000
				// ms (15 minutes).
				nextBasetime = nextJob.getStartTime()+nextJob.getInterval()-nowTime;
				if (nextBasetime <= 0 ){
					nextBasetime= 900000L;
				}
					
			} else if (ScheduledJob.ScheduleType.DAYOFHOUR.equals(nextJob.getType())) {
				int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
				int minute = Calendar.getInstance().get(Calendar.MINUTE);
				int second = Calendar.getInstance().get(Calendar.SECOND);
				long nextDayOfHour = nextJob.getInterval();
				if (hour == nextDayOfHour ){
					// If the target hour is 7 and the time is 07:20:30, the delay is 86400000 -
					// 1200000 - 30000 = 85170000 ms, which is 07:00 the next day.
					nextBasetime = 1000*60*60*24-1*1000*60*minute-1*1000*second;
				}else{
					// If the target hour is 7 and the time is 22:10, the target becomes 31, giving
					// 9 hours minus 10 minutes, which is 07:00 tomorrow.
					if (hour > nextDayOfHour ){
						nextDayOfHour = nextDayOfHour + 24;
					}
					nextBasetime = 1000*60*60*(nextDayOfHour-hour)-1*1000*60*minute-1*1000*second;
				}				
			}
			// Keeps the smallest delay across all jobs.
			if(nextTime == 0 || nextTime > nextBasetime){
				nextTime =nextBasetime;
			}
			
		}
		if(nextTime != 0){
			DebugLog.debug(TAG, "Ture next Millies:"+nextTime);
			setIntervalMillis(nextTime);
			DebugLog.debug(TAG, "Re Schedule:"+this.getIntervalMillis());
			//Alarm
			scheduleNextAlarm();
		}
	}
	
	
	public void initialize(Context context) {
        // Initialization only cancels the daemon's existing schedule.
        cancelScheduled(context);
    }
}
