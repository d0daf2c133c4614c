/*
 * A mutable pair of names that RouterInfoCenter saves and loads per command.
 */
package com.yy.mobile.framework.revenuesdk.baseapi.router;

/**
 * The revenue server's service and function that answer a command.
 */
public class RouterInfo {
    public String serviceName;
    public String functionName;

    public RouterInfo(String serviceName, String functionName) {
        this.serviceName = serviceName;
        this.functionName = functionName;
    }
}
