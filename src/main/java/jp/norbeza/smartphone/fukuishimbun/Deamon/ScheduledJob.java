/*
 * Serializable record of a scheduled job as stored in the file that ServiceQueueManager keeps: a
 * name, an extra string, a start time, an interval and a schedule type. runIfForced starts an
 * automatic package update only for the job named PackageDownloaderForce.
 */
package jp.norbeza.smartphone.fukuishimbun.Deamon;

import android.content.Context;

import java.io.Serializable;

import jp.norbeza.smartphone.fukuishimbun.loader.AutoPackageDownloader;

public class ScheduledJob implements Serializable {
    /**
     * A fixed serialVersionUID keeps existing queue files readable after compatible changes to
     * this class.
     */
    private static final long serialVersionUID = 4117423292070927425L;

    public enum ScheduleType{
        ONESHOT,
        INTERVAL,
        DAYOFHOUR
    }

    private String name;
    private String extra;
    private long startTime;
    private long interval;
    private ScheduleType type;

    /**
     * Any other name, including null, does nothing.
     */
    public void runIfForced(final Context context){
        if("PackageDownloaderForce".equals(getName())){
            new AutoPackageDownloader(context).startAutoUpdate();
        }
    }

    public String getName() { return name; }
    public String getExtra() { return extra; }
    public long getStartTime() { return startTime; }
    public long getInterval() { return interval; }
    public ScheduleType getType(){ return type; }
    public void setName(String name) { this.name = name; }
    public void setExtra(String extra) { this.extra = extra; }
    /**
     * Sets the start time to the current wall-clock time in milliseconds.
     */
    public void markStartNow() { this.startTime = System.currentTimeMillis(); }
    public void setStartTime(long start) { this.startTime = start; }
    // 15 hours
    public void setDailyInterval(){this.interval = 54000000L;}
    public void setInterval(long interval) { this.interval = interval; }
    public void setType(ScheduleType type) { this.type = type; }
}
