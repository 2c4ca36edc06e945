/*
 * Gson adapter that reads a Boolean from a JSON boolean, number or string, and writes it as a JSON
 * boolean or null.
 */
package jp.norbeza.smartphone.fukuishimbun.service.core;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class BooleanAdapter extends TypeAdapter<Boolean> {
    @Override
    public Boolean read(JsonReader in) throws IOException {
        switch (in.peek()) {
            case BOOLEAN:
                return in.nextBoolean();
            case NUMBER:
                // Any non-zero int is true, so 2 gives true.
                return in.nextInt() != 0;
            case STRING:
                // Case is ignored, so "TRUE" is true, while "1" or "yes" give false.
                return Boolean.valueOf(in.nextString());
            case NULL:
                in.nextNull();
                return null;
            default:
                return null;
        }
    }

    @Override
    public void write(JsonWriter out, Boolean value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.value(value);
    }
}
