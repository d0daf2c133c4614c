/*
 * A mutable holder for the pushed JSON text, handed to IRevenueDataReceiver.onUnicastData.
 */
package com.yy.mobile.framework.revenuesdk.baseapi.protocolbase;

/**
 * A message the server pushes to this user.
 */
public class PSCIMessageUnicast {
    public String jsonMsg;

    public PSCIMessageUnicast(String jsonMsg) {
        this.jsonMsg = jsonMsg;
    }
}
