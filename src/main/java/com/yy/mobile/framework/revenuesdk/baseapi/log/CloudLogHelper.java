/*
 * sendLog calls RLog.error with no arguments, so the text is logged as it is and a % in it is
 * never treated as formatting.
 */
package com.yy.mobile.framework.revenuesdk.baseapi.log;

/**
 * Logs what would be uploaded to the log service, which is not part of this library.
 */
public class CloudLogHelper {

    public static void sendLog(String tag, String log) {
        RLog.error(tag, log);
    }
}
