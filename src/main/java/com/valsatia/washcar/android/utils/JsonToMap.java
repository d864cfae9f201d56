package com.valsatia.washcar.android.utils;

import com.alibaba.fastjson.JSON;

/**
 * JSON text to nested maps (a JSON object) and lists (a JSON array). Numbers keep their JSON form:
 * whole numbers as Integer or Long, others as BigDecimal. Text that is not JSON, or null, gives
 * null.
 */
public class JsonToMap {

    public static Object parseJsonString(String json) {
        try {
            return JSON.parse(json);
        } catch (Exception e) {
            return null;
        }
    }
}
