/*
 * Runs a parse step on the AsyncTask thread pool and reports back to a MultiHttpRequest when it
 * ends. The caller first calls setInput with the payload and a TaskState, then startParse. The
 * stored payload then goes to doInBackground, which hands it to parse. Subclasses override parse
 * and call checkCancelled between steps. onPostExecute runs on the UI thread and marks the stored
 * TaskState completed. A cancelled task runs onCancelled instead, which only logs.
 */
package jp.norbeza.smartphone.fukuishimbun.parser;

import android.os.AsyncTask;

import java.text.SimpleDateFormat;

import jp.norbeza.smartphone.fukuishimbun.Network.MultiHttpRequest;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;

public class BaseParser extends AsyncTask<Object, Object, Object>
{
    private static final String	TAG	= "AbsParser";

    /** 文字列が数値に変換可能か否か */
    public static boolean isInteger(String str)
    {
        try
        {
            Integer.parseInt(str);
            return true;
        }
        catch (final NumberFormatException e)
        {
            return false;
        }
    }

    private MultiHttpRequest mNetwork;
    private Object dataHandler;
    private MultiHttpRequest.TaskState dataListener;
    /**
     * Pattern is a date, a space, then hours, minutes and seconds with no separators. One
     * formatter per parser instance, handed out by getDateFragment.
     */
    private SimpleDateFormat	dtFmt	= new SimpleDateFormat("yyyy-MM-dd HHmmss");

    public BaseParser(MultiHttpRequest network)
    {
        super();
        this.mNetwork = network;
    }

    /**
     * Base behaviour: FALSE when the task has been cancelled, TRUE otherwise; subclasses replace
     * this with real parsing.
     */
    public Boolean parse(Object data)
    {
        try
        {
            checkCancelled();
        }
        catch (final ParserCanceledException ex)
        {
            ex.printStackTrace();
            return Boolean.FALSE;
        }

        return Boolean.TRUE;
    }

    public SimpleDateFormat getDateFragment()
    {
        return this.dtFmt;
    }

    /**
     * Subclasses call this between steps so a cancelled task stops early with a
     * ParserCanceledException rather than finishing its work.
     */
    public void checkCancelled() throws ParserCanceledException
    {
        if (isCancelled())
        {
            DebugLog.debug(TAG, "isParserCanceled: :" + this.toString());
            throw new ParserCanceledException("パースキャンセル");
        }
    }

    @Override
    protected Object doInBackground(Object... params)
    {
        // params is the varargs array, so parse receives an Object[] wrapping the single payload
        // from startParse, not the payload itself.
        return parse(params);
    }

    @Override
    protected void onCancelled()
    {
        DebugLog.debug(TAG, "onCancelled: :" + this.toString());
    }

    @Override
    protected void onPostExecute(Object result)
    {
        DebugLog.debug(TAG, "onPostExecute: :" + this.toString());
        // Tells the network layer this listener's task is done; it does not run for a cancelled
        // task.
        mNetwork.markCompleted(dataListener);
    }

    @Override
    protected void onPreExecute()
    {
    }

    /**
     * Must run before startParse, otherwise the task executes with a null payload and no listener.
     */
    public void setInput(Object data, MultiHttpRequest.TaskState listener)
    {
        this.dataHandler = data;
        this.dataListener = listener;
    }

    public void startParse()
    {
        // An AsyncTask executes only once, so a second startParse on the same instance throws
        // IllegalStateException.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dataHandler);
    }
}
