/*
 * Turns a bean into a name-to-value map by reflection, and TraceReport serialises that map to
 * JSON. It visits the bean's class and then each superclass up to Object. It reads every instance
 * field and keeps only the string, number and boolean values.
 */
package com.yy.mobile.framework.revenuesdk.baseapi.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads a bean's text, number and boolean fields, its superclasses' included, by name.
 */
public class FieldUtil {

    public static Map<String, Object> readFields(Object bean) {
        Map<String, Object> fields = new LinkedHashMap<>();
        // Subclass fields come first, and the LinkedHashMap keeps that order. If a superclass has
        // a field of the same name, its value replaces the subclass's value but stays in the
        // subclass's position.
        for (Class<?> klass = bean.getClass(); klass != Object.class; klass = klass.getSuperclass()) {
            for (Field field : klass.getDeclaredFields()) {
                // Static constants and synthetic fields are left out, so class-level values never
                // appear in the map.
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                // Needed to read private fields such as those of TraceInfo.
                field.setAccessible(true);
                try {
                    Object value = field.get(bean);
                    // Null values fail instanceof and are dropped. So are lists, enums and other
                    // objects, which means nested beans are not expanded.
                    if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                        fields.put(field.getName(), value);
                    }
                } catch (IllegalAccessException e) {
                    // Turns the checked exception into an unchecked one, so callers need no try
                    // block.
                    throw new IllegalStateException(e);
                }
            }
        }
        return fields;
    }
}
