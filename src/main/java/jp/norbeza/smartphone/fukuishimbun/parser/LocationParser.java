/*
 * Parses a UTF-8 JSON payload of location links and stores it through the LocationStore singleton.
 * Returns FALSE when the task was cancelled, the bytes cannot be decoded or the text is not a JSON
 * object, and TRUE after the store call.
 */
package jp.norbeza.smartphone.fukuishimbun.parser;

import java.io.UnsupportedEncodingException;

import jp.norbeza.smartphone.fukuishimbun.Network.MultiHttpRequest;
import jp.norbeza.smartphone.fukuishimbun.manager.LocationStore;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

// 位置情報取得
public class LocationParser extends BaseParser
{
    private final static String	TAG2		= "LocationParser";

    public LocationParser(MultiHttpRequest network)
    {
        super(network);
    }

    public Boolean parse(Object data)
    {
        // data must be non-null here, since toString is called before any check.
        DebugLog.debug(TAG2, "doParse:" + data.toString());
        try
        {
            checkCancelled();
            final Class<?> cls = data.getClass();
            // When called through doInBackground, data is the varargs Object[], so element 0 is
            // the payload. That payload must be a byte[] for the cast below.
            final Object obj = (cls.isArray() == true) ? ((Object[]) data)[0] : data;
            JSONObject contentList = null;
            String s = null;
            try
            {
                s = new String((byte[]) obj, "UTF-8");
            }
            catch (final UnsupportedEncodingException e1)
            {
                e1.printStackTrace();
                return Boolean.FALSE;
            }

            // Text that is not a single JSON object throws JSONException, caught below as a FALSE
            // result.
            contentList = new JSONObject(s);
            DebugLog.debug(TAG2, "json=[" + contentList.toString() + "]");

            final LocationStore store = LocationStore.getInstance();

            // Saving happens on the background thread, before onPostExecute marks the task
            // complete.
            store.saveLocationLinks(contentList);
        }
        catch (final ParserCanceledException ex)
        {
            ex.printStackTrace();
            return Boolean.FALSE;
        }
        catch (final JSONException e)
        {
            e.printStackTrace();
            return Boolean.FALSE;
        }

        return Boolean.TRUE;
    }
}
