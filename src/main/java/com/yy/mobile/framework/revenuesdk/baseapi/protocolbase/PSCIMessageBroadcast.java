/*
 * A mutable holder for the pushed JSON text, handed to IRevenueDataReceiver.onBroadcastData.
 */
package com.yy.mobile.framework.revenuesdk.baseapi.protocolbase;

/**
 * A message the server pushes to every user.
 */
public class PSCIMessageBroadcast {
    public String jsonMsg;

    public PSCIMessageBroadcast(String jsonMsg) {
        this.jsonMsg = jsonMsg;
    }
}
