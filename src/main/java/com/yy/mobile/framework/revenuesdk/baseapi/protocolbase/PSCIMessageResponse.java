/*
 * The seq is the value sent with IRevenueDataSender.sendData. It pairs this JSON answer with the
 * request it answers.
 */
package com.yy.mobile.framework.revenuesdk.baseapi.protocolbase;

/**
 * The server's answer to the request with this seq.
 */
public class PSCIMessageResponse {
    public String seq;
    public String jsonMsg;

    public PSCIMessageResponse(String seq, String jsonMsg) {
        this.seq = seq;
        this.jsonMsg = jsonMsg;
    }
}
