/*
 * Holds the one Jackson mapper that these helpers and other code, such as AppHelper's JSON file
 * helpers, read and write with.
 */
package com.common.utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Collection;

/** JSON through one Jackson mapper; fromJson fails on unreadable JSON, the others give null. */
public final class JsonUtils {
    /**
     * Unknown properties are skipped, so JSON with extra fields still maps onto the target class.
     */
    public static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static <T> T fromJson(String json, TypeReference<T> type) throws IOException {
        return mapper.readValue(json, type);
    }

    /**
     * Every exception from fromJson becomes null, so a failed parse looks the same as the JSON
     * text null.
     */
    public static <T> T parse(String json, TypeReference<T> type) {
        try {
            return fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toJson(Object value) {
        try {
            return mapper.writeValueAsString(value);
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressWarnings("rawtypes")
    public static Object parse(String json, Class<? extends Collection> collection, Class<?> element) {
        try {
            // Null or empty text returns null before Jackson runs; for example "[1,2]" with
            // ArrayList and Integer gives a list of two Integers.
            return json == null || json.isEmpty() ? null
                    : mapper.readValue(json, mapper.getTypeFactory().constructCollectionType(collection, element));
        } catch (Exception e) {
            return null;
        }
    }
}
