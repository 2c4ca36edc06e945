/*
 * Converts between JSON text, org.json objects and instances of one model type O, all through a
 * single Gson instance built in the constructor. For the exceptions they catch, the parsing
 * methods return null or skip elements instead of throwing, so callers must check the results.
 * readAsset loads a bundled asset as UTF-8 text, which can then be passed to fromJson.
 */
package jp.norbeza.smartphone.fukuishimbun.utils;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonConverter<O> {

    private com.google.gson.Gson gson;

    public JsonConverter() {

        com.google.gson.GsonBuilder gsonBuilder = new com.google.gson.GsonBuilder();
        // Only fields marked with Gson's @Expose take part; unmarked fields keep their default
        // values when parsing and are left out of the output when serialising.
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        gson = gsonBuilder.create();
    }

    public O fromJson(String body, Class<O> generatedClass) {
        O result = null;
        try {
            // Logs the problem and returns null when Gson rejects the text.
            result = gson.fromJson(body, generatedClass);
        } catch (IllegalStateException | com.google.gson.JsonParseException e) {
            Log.e("ContentValues", "fromJson: " + e.toString());
        }
        return result;
    }

    public O fromJsonObject(JSONObject jsonObject, Class<O> generatedClass) {
        O result = null;
        try {
            // The object is turned back into text before Gson reads it; only IllegalStateException
            // is caught here, so other Gson parse exceptions reach the caller.
            result = gson.fromJson(jsonObject.toString(), generatedClass);
        } catch (IllegalStateException e) {
            Log.e("ContentValues", "fromJson: " + e.toString());
        }
        return result;
    }

    public List<O> fromJsonArray(JSONArray jsonArray, Class<O> generatedClass) {
        List<O> result = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                // An element that is not a JSON object is skipped after its stack trace is
                // printed, while a null returned by fromJsonObject is still added, so the list can
                // be shorter than the array or contain nulls.
                result.add(fromJsonObject(jsonArray.getJSONObject(i), generatedClass));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public String readAsset(Context context, String assetName) {
        String jsonString = null;
        try {
            InputStream is = context.getAssets().open(assetName);
            // The buffer is sized from available() and filled by a single read, then decoded as
            // UTF-8.
            int size = is.available();

            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            jsonString = new String(buffer, "UTF-8");
        } catch (IOException e) {
            // On an I/O failure, including a missing asset, the method returns null.
            e.printStackTrace();
        }
        return jsonString;
    }

    public JSONObject toJsonObject(O object) {
        JSONObject jsonObject = null;
        // Serialises under the same @Expose rule and then parses the text into a JSONObject; if
        // the text is not a JSON object the result is null, for example when object is null and
        // Gson writes "null".
        String json = gson.toJson(object);
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
