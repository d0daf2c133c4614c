/*
 * Handles every pay event the same way: FieldUtil reads the report object's fields into a map, the
 * client version and country given at construction are added, and the map goes to the app's
 * IReporter. The event name is the literal string in each method, which matches the method's own
 * name.
 */
package com.yy.mobile.framework.revenuesdk.payservice.reporter;

import com.yy.mobile.framework.revenuesdk.baseapi.reporter.HiidoReport;
import com.yy.mobile.framework.revenuesdk.baseapi.reporter.IReporter;
import com.yy.mobile.framework.revenuesdk.baseapi.utils.FieldUtil;
import com.yy.mobile.framework.revenuesdk.payapi.reporter.IPayReporter;

import java.util.Map;

/**
 * Hands each event to the app's IReporter with the report's fields, the client version and the
 * country.
 */
public class DefaultPayReporter implements IPayReporter {
    private final IReporter iReporter;
    private final String clientVer;
    private final String country;

    public DefaultPayReporter(IReporter iReporter, String clientVer, String country) {
        this.iReporter = iReporter;
        this.clientVer = clientVer;
        this.country = country;
    }

    private void report(String eventName, HiidoReport.CReportResponse response) {
        // The map FieldUtil returns is written to, so it must accept put.
        Map<String, Object> fields = FieldUtil.readFields(response);
        // Put after the report's fields, so these two values replace any report field with the key
        // clientVer or country.
        fields.put("clientVer", clientVer);
        fields.put("country", country);
        iReporter.onReport(eventName, fields);
    }

    @Override
    public void onQueryProductList(HiidoReport.CReportResponse response) {
        // Renaming this method does not change the event name the app receives; only editing the
        // string does.
        report("onQueryProductList", response);
    }

    @Override
    public void onOrderResult(HiidoReport.CReportResponse response) {
        report("onOrderResult", response);
    }

    @Override
    public void onPurchaseSummaryResult(HiidoReport.CReportResponse response) {
        report("onPurchaseSummaryResult", response);
    }

    @Override
    public void onDoHangJob(HiidoReport.CReportResponse response) {
        report("onDoHangJob", response);
    }

    @Override
    public void onPurchaseReportResult(HiidoReport.CReportResponse response) {
        report("onPurchaseReportResult", response);
    }

    @Override
    public void onRequestPay(HiidoReport.CReportResponse response) {
        report("onRequestPay", response);
    }

    @Override
    public void onDoHangJobByProductId(HiidoReport.CReportResponse response) {
        report("onDoHangJobByProductId", response);
    }

    @Override
    public void onPayEntrancePage(HiidoReport.CReportResponse response) {
        report("onPayEntrancePage", response);
    }

    @Override
    public void onPayResult(HiidoReport.CReportResponse response) {
        report("onPayResult", response);
    }

    @Override
    public void onPayStart(HiidoReport.CReportResponse response) {
        report("onPayStart", response);
    }
}
