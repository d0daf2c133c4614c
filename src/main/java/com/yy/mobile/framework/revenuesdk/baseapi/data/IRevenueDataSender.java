/*
 * Sending returns nothing. The seq passed here is the one that the later response or error quotes
 * back.
 */
package com.yy.mobile.framework.revenuesdk.baseapi.data;

/**
 * The app's transport to the revenue server. The answer comes back through
 * {@link IRevenueDataReceiver}.
 */
public interface IRevenueDataSender {
    void sendData(int appId, int cmd, String seq, String jsonData);
}
