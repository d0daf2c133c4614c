/*
 * Persists a RouterInfo per command as two string entries in a private SharedPreferences file. The
 * entries are read back into a new object on each call.
 */
package com.yy.mobile.framework.revenuesdk.baseapi.router;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps, in the app's SharedPreferences, the service and function names that the revenue
 * server's answers gave for each command.
 */
public class RouterInfoCenter {
    private static final String PREFS = "revenue_router_info";

    /**
     * The keys are the command number plus a suffix, so command 1005 uses "1005.service" and
     * "1005.function". A missing service name means nothing was stored and returns null. A missing
     * function name comes back as an empty string.
     */
    public static RouterInfo getRouterInfo(Context context, int cmd) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String serviceName = prefs.getString(cmd + ".service", null);
        if (serviceName == null) {
            return null;
        }
        return new RouterInfo(serviceName, prefs.getString(cmd + ".function", ""));
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk later, so a
     * getRouterInfo right after this sees the new names. A null serviceName removes that key, so
     * the next get returns null.
     */
    public static void saveRouterInfo(Context context, int cmd, RouterInfo routerInfo) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(cmd + ".service", routerInfo.serviceName)
                .putString(cmd + ".function", routerInfo.functionName)
                .apply();
    }
}
