/*
 * Gives a new random UUID string, in 36-character form, on each call.
 */
package com.yy.mobile.framework.revenuesdk.baseapi.utils;

import java.util.UUID;

public class PageIdUtil {

    public static String newPageId() {
        return UUID.randomUUID().toString();
    }
}
