/*
 * Thin wrappers over android.util.Log at info, error and debug level. All three share one
 * formatting step.
 */
package com.yy.mobile.framework.revenuesdk.baseapi.log;

import android.util.Log;

/**
 * The SDK's log. The format is applied only when arguments are given.
 */
public class RLog {

    public static void info(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public static void error(String tag, String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    public static void debug(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    /**
     * With no arguments, or a null array, the text is returned as it is, so info(tag, "rate 5%")
     * logs "rate 5%". With arguments it goes through String.format, and a pattern that does not
     * match them throws.
     */
    private static String format(String format, Object... args) {
        return args == null || args.length == 0 ? format : String.format(format, args);
    }
}
