/*
 * Runs a group of HTTP tasks in parallel and tracks each task's status, progress and parser in a
 * map keyed by the task, acting as listener and callback for every task. Callers register tasks
 * with addProcess or addProcessEx, set listeners, then call executeAll. Task events arrive through
 * onProgressUpdate, onSuccess, onCancelled and onError, which update the map and look at all
 * states together to decide when to notify the ResultListener for the whole group. A finished
 * download is passed to its parser, and markCompleted drives the CompletionListener once every
 * state is COMPLEATED.
 */
package jp.norbeza.smartphone.fukuishimbun.Network;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Iterator;

import jp.norbeza.smartphone.fukuishimbun.parser.BaseParser;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;

public class MultiHttpRequest implements BaseHttpTask.NetworkResultListener,BaseHttpTask.TaskCallback {
    private final static String TAG= "HttpMulti";
    private HashMap<BaseHttpTask, TaskState> tasks= null;
    /**
     * Declaration order matters: onSuccess and onCancelled compare ordinals, so SUCCESS, PARSING
     * and COMPLEATED count as at or past success. Reordering the constants changes those checks.
     */
    public enum TaskStatus{
        NON,
        CANCEL,
        ERROR,
        PROGRESS,
        SUCCESS,
        PARSING,
        COMPLEATED,

    };
    /**
     * Per-task record kept as the value in tasks, read and written only through the static
     * accessors that take the instance as their first argument.
     */
    public static class TaskState {
        private String url;
        private TaskStatus status;
        private BaseParser parser;
        private int progress;

        static TaskStatus getStatus( TaskState ts){
             return ts.status;
        }
        static int getProgress(TaskState ts){
            return ts.progress;
        }
        static BaseParser getParser(TaskState ts){
            return ts.parser;
        }

        static void setUrl(TaskState ts, String url){
            ts.url=url;
        }
        static void setProgress(TaskState ts,int progress){
            ts.progress=progress;
        }
        static void setStatus(TaskState ts,TaskStatus status){
            ts.status=status;
        }
        static void setParser(TaskState ts,BaseParser parser){
            ts.parser=parser;
        }
    };
    /**
     * Last averaged percentage passed to the ProgressListener; executeAll resets it and
     * totalProgress to 0 so a new run reports from the start.
     */
    private int lastProgress=0;
    private int totalProgress=0;
    private boolean cancelled=false;

    private boolean hasTask(BaseHttpTask task){
        if( tasks.containsKey(task))
            return true;
        return false;
    }
    /**
     * Linear scan comparing parsers by identity; returns null when no registered task uses this
     * parser.
     */
    private BaseHttpTask findTask(BaseParser finder)
    {
        BaseHttpTask task;
        for(Iterator<BaseHttpTask> it = tasks.keySet().iterator(); it.hasNext();) {
            task = it.next();
            if (TaskState.getParser(tasks.get(task)) == finder)
                  return task;
        }
        return null;
    }
    @Override
    public void onProgressUpdate(int percentage,BaseHttpTask task) {
        DebugLog.debug(TAG,"onProgressUpdate:" + percentage + ":task:" + task.toString());

        if( hasTask(task)) {
            TaskState thisTs = tasks.get(task);
            // A task already marked ERROR by onError keeps that status, so a late progress event
            // cannot turn it back into PROGRESS.
            if( TaskState.getStatus(thisTs) == TaskStatus.ERROR)
                return ;
            TaskState.setStatus(thisTs,TaskStatus.PROGRESS);
            TaskState.setProgress(thisTs ,percentage);

            totalProgress=0;
            for(Iterator<BaseHttpTask> it = tasks.keySet().iterator(); it.hasNext();) {
                BaseHttpTask curTask = it.next();
                TaskState ts= tasks.get(curTask);
                int progress= TaskState.getProgress(ts);
                totalProgress+=progress;

            }
           // Integer average over all tasks, not just running ones. Example: three tasks at 40, 10
           // and 0 give 50/3 = 16; with lastProgress at 10 the gap of 6 is over 5, so 16 is
           // reported.
           totalProgress= totalProgress/tasks.size();
           // report only when the overall progress has advanced by more than 5 points
           if( totalProgress>lastProgress && (totalProgress - lastProgress ) > 5){
             if( this.progressListener != null) {
                 this.progressListener.onProgress(totalProgress, task);
                 // lastProgress only advances when a listener is set, so the 5-point threshold is
                 // measured from the last value actually reported.
                 this.lastProgress=totalProgress;
             }

            }
        }
    }
    /* 通信部処理成功 */
    @Override
    public void onSuccess(Object out,BaseHttpTask task) {
        DebugLog.debug(TAG,"onSuccess:" + task.toString());
        if( hasTask(task)) {
            TaskState thisTs = tasks.get(task);
            TaskState.setStatus(thisTs,TaskStatus.SUCCESS);
            boolean success=true;
            for(Iterator<BaseHttpTask> it = tasks.keySet().iterator(); it.hasNext();) {
                BaseHttpTask curTask=it.next();
                TaskState ts= tasks.get(curTask);
                // The group counts as succeeded only when every state is SUCCESS or later. This
                // task was set to SUCCESS just above, so it passes its own check.
                if( TaskState.getStatus(ts).ordinal() < TaskStatus.SUCCESS.ordinal())
                    success=false;
            }
            if( TaskState.getParser(thisTs) != null) {
                // startParse is called before the status becomes PARSING, so onError and cancelAll
                // only treat the task as parsing after this line.
                TaskState.getParser(thisTs).setInput(out, thisTs);
                TaskState.getParser(thisTs).startParse();
                TaskState.setStatus(thisTs,TaskStatus.PARSING);
            }
            if(success==true && this.resultListener != null){
                // The listener gets only the output of the task that finished last, not a
                // collection of all outputs.
                this.resultListener.onSuccess(out ,this);
            }
        }
    }
    /* ユーザーキャンセル */
    @Override
    public void onCancelled(Exception why,BaseHttpTask task) {
        DebugLog.debug(TAG,"onCancelled:" + task.toString());
        if( hasTask(task)) {
            TaskState thisTs = tasks.get(task);
            if( TaskState.getStatus(thisTs) == TaskStatus.ERROR)
                return ;
            // Tasks already parsing or completed ignore the cancel; a task still at SUCCESS can
            // still become CANCEL.
            if( TaskState.getStatus(thisTs).ordinal() > TaskStatus.SUCCESS.ordinal())
                return;
            if( TaskState.getStatus(thisTs) != TaskStatus.ERROR)
                TaskState.setStatus(thisTs,TaskStatus.CANCEL);

            boolean cancel=true;
            // The group cancel is reported only when every task is CANCEL; one task in any other
            // state blocks the callback.
            for(Iterator<BaseHttpTask> it = tasks.keySet().iterator(); it.hasNext();) {
                BaseHttpTask curTask=it.next();
                TaskState ts= tasks.get(curTask);
                if( TaskState.getStatus(ts) != TaskStatus.ERROR && TaskState.getStatus(ts)== TaskStatus.CANCEL) {
                } else
                    cancel=false;
            }
            if( cancel==true  && this.resultListener != null)
            {
                this.resultListener.onCancelled(why, this);
            }

        }
    }
    /* 通信その他のエラー */
    @Override
    public void onError(Exception why,BaseHttpTask errorTask) {
        DebugLog.debug(TAG,"onError:"+ errorTask.toString() );
        if( hasTask(errorTask)) {
            TaskState thisTs = tasks.get(errorTask);
            boolean error=false;
            // Every task still NON or PROGRESS is marked ERROR and its HTTP task cancelled. A
            // PARSING task has its parser cancelled instead. Tasks in SUCCESS, CANCEL, ERROR or
            // COMPLEATED are left alone.
            for(Iterator<BaseHttpTask> taskIt = tasks.keySet().iterator(); taskIt.hasNext();) {
                BaseHttpTask task = taskIt.next();

                TaskState ts = tasks.get(task);
                if( TaskState.getStatus(ts) == TaskStatus.PROGRESS || TaskState.getStatus(ts) == TaskStatus.NON){
                    DebugLog.debug(TAG,"httplib.cancel:" + task.toString() +"::" + TaskState.getParser(ts).getClass().getCanonicalName());
                    cancelled=true;
                    TaskState.setStatus(ts ,TaskStatus.ERROR);
                    task.cancel(true);
                    error=true;
                }else if(  TaskState.getStatus(ts) == TaskStatus.PARSING) {
                    DebugLog.debug(TAG,"Cancel Parsing:" + TaskState.getParser(ts).toString());
                    cancelled=true;
                    TaskState.setStatus(ts ,TaskStatus.ERROR);
                    TaskState.getParser(ts).cancel(true);
                    error=true;
                }
            }
            // error is true only if some task was stopped above, so an error after all tasks have
            // stopped running does not reach the ResultListener.
            if( error==true && this.resultListener != null)
                resultListener.onError(why,this);
            // キャンセルもここで処理！
        }
    }
    public interface ProgressListener{
        void onProgress(int per,BaseHttpTask http);
    }
    public interface ResultListener{
        void onSuccess(Object in,MultiHttpRequest task);
        void onCancelled(Exception why,MultiHttpRequest task);
        void onError(Exception why , MultiHttpRequest error);
    }
    public interface CompletionListener{
        void onCompleted(MultiHttpRequest task);
    }
   private ProgressListener progressListener;
    private ResultListener resultListener;
    private CompletionListener completionListener;
    public MultiHttpRequest(){


        tasks = new HashMap<>();
    }
    public boolean cancelAll(){
        DebugLog.debug(TAG,"Cancel:");
        cancelled=true;
        tasks.keySet().iterator();
        // Tasks already cancelled are skipped. The rest are stopped according to their status, and
        // any state not ERROR becomes CANCEL, including SUCCESS and COMPLEATED. The method returns
        // true in every case.
        for(Iterator<BaseHttpTask> taskIt = tasks.keySet().iterator(); taskIt.hasNext();) {
            BaseHttpTask task = taskIt.next();
            if( task.isCancelled())
                continue;
            TaskState ts= tasks.get(task );
            if( TaskState.getStatus(ts) == TaskStatus.PROGRESS || TaskState.getStatus(ts) == TaskStatus.NON ){
                DebugLog.debug(TAG,"Cancel http:" + task.toString());
                task.cancel(true);
            } else if( TaskState.getStatus(ts) == TaskStatus.PARSING) {
                DebugLog.debug(TAG,"Cancel Parsing:" + TaskState.getParser(ts).toString());
                TaskState.getParser(ts).cancel(true);
            }
            if( TaskState.getStatus(ts) != TaskStatus.ERROR)
                TaskState.setStatus(ts ,TaskStatus.CANCEL);
        }
        return true;
    }
    public void executeAll(){
        Iterator<BaseHttpTask> taskIt = tasks.keySet().iterator();
        lastProgress=0;
        totalProgress=0;
        while(taskIt.hasNext()) {
            BaseHttpTask task = taskIt.next();
            task.setNetworkResultListener(this);
        	task.setTaskCallback(this);
            // THREAD_POOL_EXECUTOR runs the tasks concurrently. Listeners are attached just before
            // each start so every event reaches this object.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    /* タスク追加 */
    public void addProcess(String url, Object par , BaseParser parser ) {

        DebugLog.debug(TAG,"addProcess:" + parser.getClass().getCanonicalName());
        HttpRequestTask task= null ;

        try {
            if( par == null)
             task = HttpRequestFactory.createGet( url);
            else if( par instanceof String[]) {
                String[]  param = ( String[])par;
                if (param.length < 1)
                    task = HttpRequestFactory.createGet(url);
                else
                    task = HttpRequestFactory.createPostWithParams(url, param);
            }else if( par instanceof String){
                String  param = ( String)par;
                task = HttpRequestFactory.createPostWithParam(url, param);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        TaskState ts = new TaskState();
        TaskState.setProgress(ts ,0);
        TaskState.setStatus(ts ,TaskStatus.NON);
        TaskState.setUrl(ts,url);
        TaskState.setParser(ts ,parser);
        // New entries start at NON with progress 0. HashMap iteration order, used by every loop
        // here, does not follow the order of these calls.
        tasks.put(task, ts);
    }
    /**
     * Same registration as addProcess, but every request is an OkHttpRequestTask. A null par or an
     * empty array attaches nothing, a non-empty array goes to setParams, and a String goes to
     * setPostData.
     */
    public void addProcessEx(String url, Object par , BaseParser parser ) {

        DebugLog.debug(TAG,"addProcessEx:" + parser.getClass().getCanonicalName());
        BaseHttpTask task= null ;

        try {

            task = new OkHttpRequestTask( url);
            if( par instanceof String[]) {
                String[]  param = ( String[])par;
                if (param.length > 0) {
                    task.setParams(param);
                }
            }else if( par instanceof String){
                String  param = ( String)par;
                task.setPostData(param);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        TaskState ts = new TaskState();
        TaskState.setProgress(ts ,0);
        TaskState.setStatus(ts ,TaskStatus.NON);
        TaskState.setUrl(ts,url);
        TaskState.setParser(ts ,parser);
        tasks.put(task, ts);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Marks ts COMPLEATED and returns false as soon as any registered task is not COMPLEATED. The
     * CompletionListener is reached only when none is found, and with an empty map that happens
     * while ret stays false.
     */
    public boolean markCompleted(TaskState ts){
        TaskState.setStatus(ts ,TaskStatus.COMPLEATED);
        boolean ret=false;
        for(Iterator<BaseHttpTask> taskIt = tasks.keySet().iterator(); taskIt.hasNext();) {
            BaseHttpTask task = taskIt.next();
            if( TaskState.getStatus(tasks.get(task)) != TaskStatus.COMPLEATED ){
                return false;
            }
            ret=true;
        }
        if( completionListener != null)
            completionListener.onCompleted(this);
        return ret;
    }

    /**
     * Parser-side counterpart of onCancelled. The task is found by its parser, an ERROR state is
     * kept, and the ResultListener is told only when every task is CANCEL.
     */
    public void onParserCancelled(BaseParser parser) {
        DebugLog.debug(TAG,"onParserCancelled:" + parser.getClass().getCanonicalName());
        BaseHttpTask cancelTask= findTask(parser);
        if( cancelTask != null) {
            TaskState thisTs = tasks.get(cancelTask);
            if( TaskState.getStatus(thisTs) == TaskStatus.ERROR )
                    return ;
            TaskState.setStatus(thisTs,TaskStatus.CANCEL);
            boolean cancel=true;
            for(Iterator<BaseHttpTask> it = tasks.keySet().iterator(); it.hasNext();) {
                BaseHttpTask task = it.next();
                TaskState ts= tasks.get(task );
                if( TaskState.getStatus(ts) != TaskStatus.ERROR && TaskState.getStatus(ts) == TaskStatus.CANCEL){

                }
                else
                    cancel=false;
            }
            if( cancel==true  && this.resultListener != null)
                this.resultListener.onCancelled(new Exception("パースキャンセル処理完了"),this);
        }

    }

    /**
     * Only changes the flag that isCancelled reports; it does not stop or restart any task.
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }



    public void setCompletionListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }
}
