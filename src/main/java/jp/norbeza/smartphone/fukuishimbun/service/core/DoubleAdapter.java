/*
 * Gson adapter that reads a Double from a JSON number, a boolean or a numeric string, mapping true
 * and false to 1 and 0, and writes it back as a JSON number or null.
 */
package jp.norbeza.smartphone.fukuishimbun.service.core;

import android.text.TextUtils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class DoubleAdapter extends TypeAdapter<Double> {
    @Override
    public Double read(JsonReader in) throws IOException {
        switch (in.peek()) {
            case BOOLEAN:
                return in.nextBoolean() ? 1d : 0d;
            case NUMBER:
                return in.nextDouble();
            case STRING:
                try {
                    String s = in.nextString();
                    // An empty string is read as 0, so "" gives 0.0 rather than null; text such as
                    // "abc" fails to parse and yields null below.
                    return Double.parseDouble(TextUtils.isEmpty(s) ? "0" : s);
                } catch (NumberFormatException e) {
                    return null;
                }
            case NULL:
                in.nextNull();
                return null;
            default:
                return null;
        }
    }

    @Override
    public void write(JsonWriter out, Double value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.value(value);
    }
}
