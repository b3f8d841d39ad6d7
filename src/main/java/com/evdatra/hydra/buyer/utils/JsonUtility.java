/*
 * Converts an object to JSON by reflection. object2Json walks the class and its superclasses up to
 * Object and puts each non-static, non-synthetic field under its Java name. toJsonValue keeps
 * strings, numbers, booleans and characters as they are, turns collections into arrays element by
 * element, and recurses into any other object. toJson returns the exception text instead of
 * throwing.
 */
package com.evdatra.hydra.buyer.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;

/**
 * 对象与JSON转换(按字段反射)
 */
public class JsonUtility {

    /**
     * 对象的字段转为JSONObject,集合转为JSONArray;NaN等非法数值抛出JSONException
     */
    public static JSONObject object2Json(Object object) throws JSONException {
        JSONObject json = new JSONObject();
        for (Class<?> cls = object.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                // Static fields are not per-object state. Synthetic fields, such as an inner
                // class's reference to its outer instance, would pull in unrelated objects.
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                // Needed to read private fields such as those of the model beans.
                field.setAccessible(true);
                try {
                    json.put(field.getName(), toJsonValue(field.get(object)));
                } catch (IllegalAccessException e) {
                    throw new JSONException(e.toString());
                }
            }
        }
        return json;
    }

    /**
     * 对象转为JSON字符串(用于日志)
     */
    public static String toJson(Object object) {
        try {
            return object2Json(object).toString();
        } catch (JSONException e) {
            return e.toString();
        }
    }

    private static Object toJsonValue(Object value) throws JSONException {
        // A null value is passed on to put, and org.json removes the key instead of storing null.
        if (value == null || value instanceof String || value instanceof Number
                || value instanceof Boolean || value instanceof Character) {
            return value;
        }
        // For example, a list of two beans becomes a JSONArray of two JSONObjects.
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJsonValue(item));
            }
            return array;
        }
        return object2Json(value);
    }
}
