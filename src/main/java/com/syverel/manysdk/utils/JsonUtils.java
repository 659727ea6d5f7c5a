package com.syverel.manysdk.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON 文本与 Map 之间的转换 (org.json)
 * <p/>
 * 嵌套的对象转为 Map&lt;String, Object&gt;, 数组转为 List&lt;Object&gt;, JSON null 转为 null;
 * 数字保持 org.json 解析出的类型 (小整数为 Integer).
 */
public class JsonUtils {

    /**
     * @param json JSON 对象文本
     * @return 对应的 Map; json 为 null 或不是合法的 JSON 对象时返回 null
     */
    public static Map<String, Object> jsonStringToMap(String json) {
        if (json == null) {
            return null;
        }
        try {
            return toMap(new JSONObject(json));
        } catch (JSONException e) {
            LogUtils.e("jsonStringToMap: " + e.getMessage());
            return null;
        }
    }

    /**
     * @param map 值可以是字符串、数字、布尔、null 以及嵌套的 Map 和 List
     * @return JSON 对象文本
     */
    public static String mapToJsonString(Map<String, Object> map) {
        if (map == null) {
            return null;
        }
        return new JSONObject(map).toString();
    }

    private static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new LinkedHashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(object.get(key)));
        }
        return map;
    }

    private static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(toValue(array.get(i)));
        }
        return list;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        } else if (value == JSONObject.NULL) {
            return null;
        }
        return value;
    }
}
