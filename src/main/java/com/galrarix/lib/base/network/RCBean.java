/*
 * Turns a request bean into a parameter map by reflection: each public, non-static String field
 * with a value becomes one entry keyed by the field name.
 */
package com.galrarix.lib.base.network;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数的基类：子类的 public String 字段即请求参数，字段名即参数名
 */
public class RCBean implements Serializable {

    /**
     * The public String fields that are set, by name.
     */
    public Map<String, String> toParams() {
        Map<String, String> params = new LinkedHashMap<>();
        // getFields includes public fields from superclasses, and its order is not specified, so
        // entry order follows whatever reflection returns.
        for (Field field : getClass().getFields()) {
            if (field.getType() != String.class || Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                Object value = field.get(this);
                // Null fields are left out rather than sent empty.
                if (value != null) {
                    params.put(field.getName(), (String) value);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return params;
    }
}
