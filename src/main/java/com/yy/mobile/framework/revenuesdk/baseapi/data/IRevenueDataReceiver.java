/*
 * The entry points through which the transport delivers server traffic. There is an answer matched
 * to its request by seq, a push to this user, a push to everyone, and a failed request identified
 * by app id, seq and command with the server's error code. Each delivery names the app it is meant
 * for.
 */
package com.yy.mobile.framework.revenuesdk.baseapi.data;

import com.yy.mobile.framework.revenuesdk.baseapi.protocolbase.PSCIMessageBroadcast;
import com.yy.mobile.framework.revenuesdk.baseapi.protocolbase.PSCIMessageResponse;
import com.yy.mobile.framework.revenuesdk.baseapi.protocolbase.PSCIMessageUnicast;

/**
 * What the app's transport hands back from the revenue server.
 */
public interface IRevenueDataReceiver {
    void onResponseData(int destAppId, PSCIMessageResponse responseData);

    void onUnicastData(int destAppId, PSCIMessageUnicast unicastData);

    void onBroadcastData(int destAppId, PSCIMessageBroadcast broadcastData);

    /**
     * It carries the seq and command of the request, so the receiver can find and fail the call
     * that is waiting for it.
     */
    void onRequestError(int appId, String seq, int cmd, int srvErrorCode, String message);
}
