/*
 * Gives a new random UUID string on each call. TraceReport uses it when the page id changes.
 */
package com.yy.mobile.framework.revenuesdk.baseapi.utils;

import java.util.UUID;

public class TraceIdUtil {

    public static String newTraceId() {
        return UUID.randomUUID().toString();
    }
}
