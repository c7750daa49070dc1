/*
 * Checks JsonUtils' null-tolerant accessors against one fixed object. Numbers can be read as
 * strings and numeric strings as numbers. Missing keys, values of the wrong type, indexes out of
 * range and a null object all give null, 0 or false instead of an exception.
 */
package com.drarodor.cloud2.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class JsonUtilsTest {
    /**
     * num is a number and fee a numeric string, so the typed getters are tried on both. list holds
     * an object, a string and a nested array for the index getters.
     */
    private final JSONObject json = JsonUtils.parseJsonObject(
            "{\"code\":\"0\",\"num\":12,\"fee\":\"3.5\",\"ok\":true,\"data\":{\"name\":\"张三\"},"
                    + "\"list\":[{\"id\":\"a\"},\"text\",[1]]}");

    @Test
    public void presentKeysAreReadAndConvertedLikeTheServerSendsThem() {
        assertEquals("0", JsonUtils.optString(json, "code"));
        assertEquals("12", JsonUtils.optString(json, "num"));
        assertEquals(12, JsonUtils.optInt(json, "num"));
        assertEquals(3.5, JsonUtils.optDouble(json, "fee"), 0);
        assertEquals("张三", JsonUtils.optString(JsonUtils.optJSONObject(json, "data"), "name"));
        assertEquals(3, JsonUtils.optJSONArray(json, "list").length());
        assertTrue(JsonUtils.optBoolean(json, "ok"));
    }

    @Test
    public void absentKeysAndNullObjectsGiveEmptyDefaultsInsteadOfThrowing() {
        // A missing string gives null, not an empty string.
        assertNull(JsonUtils.optString(json, "missing"));
        assertEquals(0, JsonUtils.optInt(json, "missing"));
        assertEquals(0L, JsonUtils.optLong(json, "missing"));
        assertFalse(JsonUtils.optBoolean(json, "missing"));
        assertNull(JsonUtils.optJSONObject(json, "missing"));
        assertNull(JsonUtils.optJSONArray(json, "missing"));
        assertNull(JsonUtils.optString(null, "code"));
        // code holds a string, not an object, so asking for an object yields null.
        assertNull(JsonUtils.optJSONObject(json, "code"));
        // Text that does not parse and a null input both give null.
        assertNull(JsonUtils.parseJsonObject("not json"));
        assertNull(JsonUtils.parseJsonObject(null));
    }

    @Test
    public void arrayItemsOfTheWrongTypeOrOutOfRangeAreNull() {
        JSONArray list = JsonUtils.optJSONArray(json, "list");
        assertEquals("a", JsonUtils.optString(JsonUtils.getJsonObjectAt(list, 0), "id"));
        // Index 1 holds a string and index 5 is past the end; both yield null.
        assertNull(JsonUtils.getJsonObjectAt(list, 1));
        assertNull(JsonUtils.getJsonObjectAt(list, 5));
        assertEquals(1, JsonUtils.getJsonArrayAt(list, 2).length());
        // Index 0 holds an object, so reading it as an array yields null.
        assertNull(JsonUtils.getJsonArrayAt(list, 0));
    }
}
