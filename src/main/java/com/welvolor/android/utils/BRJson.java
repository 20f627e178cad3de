/*
 * Turns an object into a JSON string by reflection over the fields its own class declares,
 * skipping static and synthetic ones; inherited fields are not read.
 */
package com.welvolor.android.utils;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class BRJson {

    // a bean's own fields as a JSON object; null gives "null"
    public static String toJson(Object bean) {
        if (bean == null) {
            return "null";
        }
        JSONObject json = new JSONObject();
        for (Field field : bean.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                continue;
            }
            try {
                field.setAccessible(true);
                Object value = field.get(bean);
                // Enums go in as their toString; org.json drops a key whose value is null, so null
                // fields are absent from the output.
                json.put(field.getName(), value instanceof Enum ? value.toString() : value);
            } catch (Exception e) {
                BRLogger.w(e, field.getName());
            }
        }
        return json.toString();
    }
}
