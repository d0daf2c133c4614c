/*
 * One method that takes an event name and a field map.
 */
package com.yy.mobile.framework.revenuesdk.baseapi.reporter;

import java.util.Map;

/**
 * The app's statistics sink: one event with its fields.
 */
public interface IReporter {
    void onReport(String eventName, Map<String, Object> fields);
}
