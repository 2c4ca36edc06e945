/*
 * Gson adapter that reads an Integer from a JSON number, boolean or string, turning true and false
 * into 1 and 0, and writes it as a JSON number or null.
 */
package jp.norbeza.smartphone.fukuishimbun.service.core;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class IntegerAdapter extends TypeAdapter<Integer> {
    @Override
    public Integer read(JsonReader in) throws IOException {
        JsonToken peek = in.peek();
        switch (peek) {
            case BOOLEAN:
                return in.nextBoolean() ? 1 : 0;
            case NUMBER:
                // nextInt only accepts values that fit an int exactly, so 1.5 throws
                // NumberFormatException here.
                return in.nextInt();
            case STRING:
                try {
                    // Unparseable text such as "12a" or "" returns null instead of failing the
                    // whole read.
                    return Integer.valueOf(in.nextString());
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
    public void write(JsonWriter out, Integer value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.value(value);
    }
}
