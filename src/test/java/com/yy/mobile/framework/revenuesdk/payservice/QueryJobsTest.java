package com.yy.mobile.framework.revenuesdk.payservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.yy.mobile.framework.revenuesdk.payapi.PayType;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.ProductListResult;
import com.yy.mobile.framework.revenuesdk.payapi.request.QueryCurrencyReqParams;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class QueryJobsTest extends ServiceTestBase {

    @Test
    public void queryProductListAnswersTheCatalogueAndTracesThePage() {
        Recorder<ProductListResult> recorder = new Recorder<>();
        service.queryProductList(params(new QueryCurrencyReqParams()), "page-7", recorder);
        idle();
        recorder.assertCalls("success");
        assertEquals(1, recorder.result.getCurrencyType());
        assertEquals("coins_60", recorder.result.getProductInfoList().get(0).productId);
        assertEquals(3, recorder.result.getProductInfoList().size());
        assertTrue(ShadowLog.getLogsForTag("TraceReport").stream().anyMatch(
                log -> log.msg.contains("\"pageid\":\"page-7\"") && log.msg.contains("coins_300")));
    }

    @Test
    public void queryLocalProductListReadsAnAsset() {
        Recorder<ProductListResult> recorder = new Recorder<>();
        service.queryLocalProductList("products.json", act, recorder);
        service.queryLocalProductList("missing.json", act, recorder);
        service.queryLocalProductList("products.json", null, recorder);
        service.queryLocalProductList("", act, recorder);
        recorder.assertCalls("success", "fail -1", "fail -1", "fail -1");
        assertEquals(2, recorder.result.getCurrencyType());
        assertEquals("local_gems_50", recorder.result.getProductInfoList().get(1).productId);
        assertEquals(8, recorder.result.getProductInfoList().get(1).cid);
    }
}
