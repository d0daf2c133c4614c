/*
 * Implements the app-facing payment service. Public request methods fill a params object, send it
 * under a numbered command through RevenueService, and attach the params to the request as its ext
 * param. onRevenueResponse then routes each reply by that number to a handler, which reads the
 * callback back from the params and completes it on the main thread. A purchase chains ordering
 * (1022), the channel's pay UI through PayMethodFactory and receipt reporting (1045), with
 * PayCallbackProxy and DoHangJobProxy carrying channel results back into the flow. TraceReport
 * cache keys written by senders are completed by the matching handlers.
 */
package com.yy.mobile.framework.revenuesdk.payservice;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.platform.riskcontrol.sdk.core.IVerifyResult;
import com.platform.riskcontrol.sdk.core.RiskImpl;
import com.yy.mobile.framework.revenuesdk.baseapi.IResult;
import com.yy.mobile.framework.revenuesdk.baseapi.IToken;
import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean;
import com.yy.mobile.framework.revenuesdk.baseapi.PurchaseStatus;
import com.yy.mobile.framework.revenuesdk.baseapi.data.IRevenueDataReceiver;
import com.yy.mobile.framework.revenuesdk.baseapi.data.IRevenueDataSender;
import com.yy.mobile.framework.revenuesdk.baseapi.log.CloudLogHelper;
import com.yy.mobile.framework.revenuesdk.baseapi.log.RLog;
import com.yy.mobile.framework.revenuesdk.baseapi.protocolbase.PSCIMessageBroadcast;
import com.yy.mobile.framework.revenuesdk.baseapi.protocolbase.PSCIMessageResponse;
import com.yy.mobile.framework.revenuesdk.baseapi.protocolbase.PSCIMessageUnicast;
import com.yy.mobile.framework.revenuesdk.baseapi.reporter.HiidoReport;
import com.yy.mobile.framework.revenuesdk.baseapi.reporter.IReporter;
import com.yy.mobile.framework.revenuesdk.baseapi.reporter.trace.TraceInfo;
import com.yy.mobile.framework.revenuesdk.baseapi.reporter.trace.TraceReport;
import com.yy.mobile.framework.revenuesdk.baseapi.router.RouterInfo;
import com.yy.mobile.framework.revenuesdk.baseapi.router.RouterInfoCenter;
import com.yy.mobile.framework.revenuesdk.baseapi.utils.PageIdUtil;
import com.yy.mobile.framework.revenuesdk.baseapi.utils.ThreadPool;
import com.yy.mobile.framework.revenuesdk.baseapi.utils.TraceIdUtil;
import com.yy.mobile.framework.revenuesdk.payapi.IAppPayService;
import com.yy.mobile.framework.revenuesdk.payapi.IAppPayServiceListener;
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback;
import com.yy.mobile.framework.revenuesdk.payapi.PayType;
import com.yy.mobile.framework.revenuesdk.payapi.PurchaseStatusImpl;
import com.yy.mobile.framework.revenuesdk.payapi.bean.AccountDelayMessage;
import com.yy.mobile.framework.revenuesdk.payapi.bean.ConsumeConfirmMessage;
import com.yy.mobile.framework.revenuesdk.payapi.bean.CurrencyChargeMessage;
import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo;
import com.yy.mobile.framework.revenuesdk.payapi.bean.PurchaseInfo;
import com.yy.mobile.framework.revenuesdk.payapi.bean.PurchaseStatusInfo;
import com.yy.mobile.framework.revenuesdk.payapi.bean.SkuDetailInfo;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.CouponDiscountResult;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.ExchangeResult;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.HasChargeInActivityResult;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.MyBalanceResult;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.PayOrderResult;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.ProductListResult;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.RechargeHistoryResult;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.ReportPurchaseResult;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.RevenueRecordResult;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.UserCouponStoreResult;
import com.yy.mobile.framework.revenuesdk.payapi.payservice.IPayMethod;
import com.yy.mobile.framework.revenuesdk.payapi.reporter.IPayReporter;
import com.yy.mobile.framework.revenuesdk.payapi.request.ChargeCurrencyReqParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.DoHangPayJobReqParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.ExchangeCurrencyReqParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.GetChargeCouponDiscountReqParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.GetHasChargeInActivityReqParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.GetUserCouponStoreParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.QueryCurrencyChannelsReqParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.QueryCurrencyReqParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.QueryRechargeHistoryReqParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.QueryUserAccountHistoryReqParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.ReportPurchaseReqParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.RequestParams;
import com.yy.mobile.framework.revenuesdk.payservice.reporter.DefaultPayReporter;
import com.yy.mobile.framework.revenuesdk.payservice.revenueservice.IRevenueService;
import com.yy.mobile.framework.revenuesdk.payservice.revenueservice.RevenueService;
import com.yy.mobile.framework.revenuesdk.payservice.revenueservice.protocol.GetChargeCurrencyConfigResponse;
import com.yy.mobile.framework.revenuesdk.payservice.revenueservice.request.IRequest;
import com.yy.mobile.framework.revenuesdk.payservice.revenueservice.response.IResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前对外接口类
 */


public class AppPayServiceImpl implements IAppPayService, IRevenueDataReceiver,
        IRevenueService.IRevenueServiceListener {
    private static final String TAG = "AppPayServiceImpl";
    /**
     * Passed to RevenueService in the constructor and copied into every ReportPurchaseReqParams
     * that getReportRequestParams builds for pending purchases.
     */
    int appId;
    String mCountryCode = "";
    int mUsedChannel;
    /**
     * Fallback service and function names for report records. They are used whenever
     * RouterInfoCenter returns no route for a command or no context is available, and
     * unconditionally by PayCallbackProxy and by the finishing callbacks inside onReportPurchase.
     */
    private String mDefalutServiceName = "";
    private String mDefalutFunctionName = "";
    /**
     * Sends every request and was built with this object as its response listener. Only the full
     * constructor creates it, so every request method below depends on that constructor having
     * been used.
     */
    private RevenueService revenueService;
    /**
     * Receives every analytics event this class emits. It starts as a DefaultPayReporter that
     * wraps the IReporter, client version and country passed to the constructor, and
     * registerPayReporter can swap it later.
     */
    private IPayReporter iPayReporter;
    /**
     * Receives server push messages for charges, consume confirmations and account delays. The
     * dispatchers iterate this list on the main thread. addPayListener ignores null, and
     * removePayListener compares entries by identity.
     */
    private List<IAppPayServiceListener> listeners = new ArrayList<>();
    /**
     * Empty until reportPayEntrancePage runs, then regenerated on each call. Order, product-list,
     * receipt and pay-stage records copy it, so all events from one visit to the pay entrance
     * share the same page id.
     */
    private String mPageId = "";
    /*是否开启风控*/
    private boolean mIsOpenRisk = false;
    /**
     * Copied as the client version into the report params that getReportRequestParams builds for
     * pending Google Play purchases.
     */
    private String mClientVer = "";
    /**
     * Channel and method of the most recent doOrderRequest. Every PayCallbackProxy reads these
     * shared fields when its pay page opens, so a later order overwrites the values seen by an
     * earlier proxy that has not started yet.
     */
    private String payChannel = "";
    private String payMeth = "";

    /**
     * Wires the service together: RevenueService gets the sender and this object as its listener,
     * so every reply returns through onRevenueResponse. isOpenRequestPackage goes only to
     * RevenueService. The reporter is built from iReporter, the client version and the country.
     */
    public AppPayServiceImpl(int appId,
                             int usedChannel,
                             String country,
                             String clientVer,
                             String mDefalutServiceName,
                             String mDefalutFunctionName,
                             boolean isOpenRequestPackage,
                             boolean isOpenRisk,
                             IRevenueDataSender iDataSender,
                             IReporter iReporter) {
        this.appId = appId;
        this.mUsedChannel = usedChannel;
        this.mCountryCode = country;
        this.mClientVer = clientVer;
        this.mDefalutServiceName = mDefalutServiceName;
        this.mDefalutFunctionName = mDefalutFunctionName;
        this.revenueService = new RevenueService(appId, iDataSender, this, isOpenRequestPackage);
        this.iPayReporter = new DefaultPayReporter(iReporter,clientVer,country);
        this.mIsOpenRisk = isOpenRisk;
    }

    /**
     * Leaves revenueService and iPayReporter null. Every request method calls revenueService, and
     * only registerPayReporter can fill in the reporter after this constructor.
     */
    public AppPayServiceImpl() {}


    /**
     * Used by every response handler to pull out the typed payload. The handlers treat a null
     * return as a failure even when the response itself reports success.
     */
    @Nullable
    private <T> T getResponseData(Class<T> klass, @NotNull IResponse response) {
        // klass.cast throws ClassCastException when the data has another type. Null data gives
        // null.
        return klass.cast(response.getResponseData());
    }

    /**
     * 获取产品配置
     */
    private void onQueryProductList(@NotNull IResponse response) {

        // Handles command 1021. The ext param is the QueryCurrencyReqParams stored by
        // queryProductList, which carries the caller's callback, request time and trace id. When
        // the request is missing there is nobody to notify, so only the trace step at the end
        // runs.
        IRequest iRequest = response.getRequest();
        ProductListResult result = getResponseData(ProductListResult.class, response);
        // One record serves both outcomes. The shared helper fills in timing and routing first,
        // then the branch below tags it -5 for success or -4 for failure before it is sent.
        HiidoReport.CReportResponse reportResponse = new HiidoReport.CReportResponse();

        if (iRequest != null) {
            RequestParams req = (RequestParams) iRequest.getExtParam();

            doQueryProductListHiidoCommon(reportResponse, iRequest, req);

            // Success needs both the success flag and a payload that cast to ProductListResult. A
            // success flag with no data goes down the failure path with the server's code and
            // message.
            if (response.isSuccess() && result != null) {
                RLog.info(TAG, "onQueryProductList success");
                onSuccess(req, result, null);

                if (iPayReporter != null) {
                    reportResponse.mEventId = "-5";
                    reportResponse.mEventaliae = "获取配置列表成功";
                    reportResponse.mErrCode = response.getResponseCode() + "";
                    reportResponse.mErrMsg = "queryProductList success!" + response.getMessage();
                    iPayReporter.onQueryProductList(reportResponse);
                }

            } else {
                RLog.error(TAG, "onQueryProductList fail code = %d, errMsg = %s", response.getResponseCode(), response.getMessage());
                // onFail tolerates a null callback and moves to the main thread when needed. The
                // request sequence is passed but not used by onFail.
                onFail(iRequest.getReqSeq(), response.getResponseCode(), response.getMessage(), req.getCallback(),null);

                if (iPayReporter != null) {
                    reportResponse.mEventId = "-4";
                    reportResponse.mEventaliae = "获取配置列表失败";
                    reportResponse.mErrCode = response.getResponseCode() + "";
                    reportResponse.mErrMsg = "queryProductList fail!" + response.getMessage();
                    iPayReporter.onQueryProductList(reportResponse);
                }
            }
        }

        // Completes the KEY_LIST trace cached by queryProductList. The completion time is now
        // minus the cached app time, for example cached at 2000 and finished at 2450 gives 450.
        // Product ids become a JSON array such as [{"prodId":"p1"}]. The step is skipped when no
        // info is cached or its page id is empty, and any exception is caught, so the trace never
        // changes what the caller received.
        try {
            TraceInfo info = TraceReport.getInstance().getCacheInfo("KEY_LIST");
            if (info != null && !info.getPageid().equals("")) {
                info.setCompletetime((System.currentTimeMillis() - info.getApptime()));
                JSONArray array = new JSONArray();
                for(ProductInfo productInfo:result.getProductInfoList()){
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("prodId",productInfo.productId);
                    array.put(jsonObject);
                }
                info.setProdmsg(array.toString());
                info.setReturncode(String.valueOf(response.getResponseCode()));
                TraceReport.getInstance().doReport(info);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * 获取产品配置
     */
    private void onQueryProductListChannels(@NotNull IResponse response) {

        // Handles command 1060 with the same success and failure split and the same -5 and -4
        // report events as the 1021 handler. There is no trace step, because
        // queryProductListChannels caches no KEY_LIST info.
        IRequest iRequest = response.getRequest();
        ProductListResult result = getResponseData(ProductListResult.class, response);
        HiidoReport.CReportResponse reportResponse = new HiidoReport.CReportResponse();

        if (iRequest != null) {
            RequestParams req = (RequestParams) iRequest.getExtParam();
            doQueryProductListHiidoCommon(reportResponse,iRequest,req);

            if (response.isSuccess() && result != null) {
                RLog.info(TAG, "onQueryProductChannelsList success");
                onSuccess(req, result, null);
                if (iPayReporter != null) {
                    reportResponse.mEventId = "-5";
                    reportResponse.mEventaliae = "获取配置列表成功";
                    reportResponse.mErrCode = response.getResponseCode() + "";
                    reportResponse.mErrMsg = "onQueryProductListChannels success!" + response.getMessage();
                    iPayReporter.onQueryProductList(reportResponse);
                }

            } else {
                RLog.error(TAG, "onQueryProductChannelsList fail code = %d, errMsg = %s", response.getResponseCode(), response.getMessage());
                onFail(iRequest.getReqSeq(), response.getResponseCode(), response.getMessage(), req.getCallback(),null);

                if (iPayReporter != null) {
                    reportResponse.mEventId = "-4";
                    reportResponse.mEventaliae = "获取配置列表失败";
                    reportResponse.mErrCode = response.getResponseCode() + "";
                    reportResponse.mErrMsg = "onQueryProductListChannels fail!" + response.getMessage();
                    iPayReporter.onQueryProductList(reportResponse);
                }
            }
        }


    }

    /**
     * Fills the fields both product-list handlers share: the delay since sending, service and
     * function names from the route registered for the request's command, the current page id and
     * the request's trace id. If any argument is null it returns at once and leaves those fields
     * unset. For example, a request stamped 1000 ms and handled at 1240 ms gives mDelay "240".
     */
    private void doQueryProductListHiidoCommon(HiidoReport.CReportResponse reportResponse,IRequest iRequest,RequestParams req){

        if (reportResponse == null || iRequest == null || req == null) return;

        long delay = System.currentTimeMillis() - req.getRequestTime();
        reportResponse.mDelay = delay + "";

        RouterInfo routerInfo = null;
        Context context = req.getContext();
        if (context != null) {
            int cmd = iRequest.getReqCommand();
            RLog.info(TAG, "doQueryProductListHiidoReport---getRouterInfo  cmd:" + req.getCmd() + "iRequest.getReqCommand:" + cmd);
            routerInfo = RouterInfoCenter.getRouterInfo(context.getApplicationContext(), cmd);
        } else {
            RLog.error(TAG, "doQueryProductListHiidoReport---context = null:");
        }

        // Without a context, or when no route is registered for the command, the defaults from the
        // constructor name the service and function.
        if (routerInfo == null) {
            reportResponse.mServiceName = mDefalutServiceName;
            reportResponse.mFunctionName = mDefalutFunctionName;
        } else {
            reportResponse.mServiceName = routerInfo.serviceName;
            reportResponse.mFunctionName = routerInfo.functionName;
        }
        reportResponse.mPageId = mPageId;
        reportResponse.mConfigTraceId = req.getTraceid();

    }
    /**
     * 领取优惠券
     */
    private void onGetUserCouponStore(@NotNull IResponse response) {

        // Handles command 1047 with the plain pattern shared by the simple queries. Success with a
        // typed payload goes to onSuccess, and anything else goes to onFail with the server code
        // and message. No analytics are sent.
        IRequest iRequest = response.getRequest();
        UserCouponStoreResult result = getResponseData(UserCouponStoreResult.class, response);
        if (iRequest != null) {
            RequestParams req = (RequestParams) iRequest.getExtParam();
            if (response.isSuccess() && result != null) {
                RLog.info(TAG, "onGetUserCouponStore success");
                onSuccess(req, result, null);
            } else {
                RLog.error(TAG, "onGetUserCouponStore fail code = %d, errMsg = %s", response.getResponseCode(), response.getMessage());
                onFail(iRequest.getReqSeq(), response.getResponseCode(), response.getMessage(), req.getCallback(),null);
            }
        }
    }


    /**
     * 获取充值优惠券折扣
     */
    private void onGetChargeCouponDiscount(@NotNull IResponse response) {

        // Handles command 1052 with the same split as the coupon-store handler. The payload must
        // cast to CouponDiscountResult for the success path.
        IRequest iRequest = response.getRequest();
        CouponDiscountResult result = getResponseData(CouponDiscountResult.class, response);
        if (iRequest != null) {
            RequestParams req = (RequestParams) iRequest.getExtParam();
            if (response.isSuccess() && result != null) {
                RLog.info(TAG, "onGetChargeCouponDiscount success");
                onSuccess(req, result, null);
            } else {
                RLog.error(TAG, "onGetChargeCouponDiscount fail code = %d, errMsg = %s", response.getResponseCode(), response.getMessage());
                onFail(iRequest.getReqSeq(), response.getResponseCode(), response.getMessage(), req.getCallback(),null);
            }
        }
    }

    /**
     * 后台赠送用户首次充值活动参数
     */
    private void onGetHasChargeInActivity(@NotNull IResponse response) {

        // Handles command 1026 with the same split. The payload must cast to
        // HasChargeInActivityResult, otherwise the caller gets the server's code and message.
        IRequest iRequest = response.getRequest();
        HasChargeInActivityResult result = getResponseData(HasChargeInActivityResult.class, response);
        if (iRequest != null) {
            RequestParams req = (RequestParams) iRequest.getExtParam();
            if (response.isSuccess() && result != null) {
                RLog.info(TAG, "onGetHasChargeInActivity success");
                onSuccess(req, result, null);
            } else {
                RLog.error(TAG, "onGetHasChargeInActivity fail code = %d, errMsg = %s", response.getResponseCode(), response.getMessage());
                onFail(iRequest.getReqSeq(), response.getResponseCode(), response.getMessage(), req.getCallback(),null);

            }
        }
    }


    /**
     * 下单处理
     */
    private void onOrderProduct(@NotNull IResponse response) {

        // Handles command 1022. The ext param is the ChargeCurrencyReqParams clone sent by
        // doOrderRequest, or the same object re-sent after a risk check. dealOnOrderInter reads
        // the callback, pay type, product and request time from it to continue to the payment
        // step.
        IRequest iRequest = response.getRequest();
        PayOrderResult result = getResponseData(PayOrderResult.class, response);


        if (iRequest != null) {
            ChargeCurrencyReqParams req = (ChargeCurrencyReqParams) iRequest.getExtParam();
            HiidoReport.CReportResponse reportResponse = new HiidoReport.CReportResponse();
            // Stays 0 when the params are missing, so the logs and report show no delay in that
            // case.
            long delay = 0;
            if (req != null) {
                reportResponse.mPaysource = req.getFrom();
                reportResponse.mUid = req.getUid();
                delay = System.currentTimeMillis() - req.getRequestTime();
                reportResponse.mDelay = delay + "";

                RouterInfo routerInfo = null;
                Context context = req.getContext();
                if (context != null) {
                    int cmd = iRequest.getReqCommand();
                    RLog.info(TAG, "onOrderProduct---getRouterInfo  cmd:" + req.getCmd() + "iRequest.getReqCommand:" + cmd);
                    // A request command of 0 is looked up as 1022, so the route still matches this
                    // handler's command.
                    if(cmd == 0) {
                        cmd = 1022;
                    }
                    routerInfo = RouterInfoCenter.getRouterInfo(context.getApplicationContext(), cmd);
                } else {
                    RLog.error(TAG, "onOrderProduct---context = null:");
                }
                if (routerInfo == null) {
                    reportResponse.mServiceName = mDefalutServiceName;
                    reportResponse.mFunctionName = mDefalutFunctionName;
                } else {
                    reportResponse.mServiceName = routerInfo.serviceName;
                    reportResponse.mFunctionName = routerInfo.functionName;
                }
            }
            RLog.info(TAG, "onOrderProduct---mDefalutServiceName:" + mDefalutServiceName + "---mDefalutFunctionName:" + mDefalutFunctionName + "---mRealFunctionName:" + reportResponse.mServiceName + "---mRealFunctionName:" + reportResponse.mFunctionName);

            // The order id is recorded before branching, so both the success and failure reports
            // carry it when the server returned one.
            if (result != null) {
                reportResponse.mOrderId = result.getOrderId();
            }

            // With a result whose expand holds a risk challenge, payment waits for the
            // verification dialog. Otherwise it continues straight to dealOnOrderInter. With
            // params but no result, dealOnOrderInter takes its failure path.
            if (req != null && result != null) {

                 // Yields "" unless expand is JSON whose riskData is a non-empty JSON string
                 // containing challengeExtension. Bad JSON at either level is caught and also
                 // gives "".
                 String challengeExpand = getChallengeExtension(result.getExpand());

                if (challengeExpand != null && !challengeExpand.equals("")) {
                    // A verification result of 0 re-sends the same params as a new 1022 request.
                    // The reply comes back into this method and is judged again, including any new
                    // challenge it carries.
                    RiskImpl.getRiskImpl().showVerifyViewWithInfoString(challengeExpand, new IVerifyResult<String>() {
                        @Override
                        public void onVerifyResult(String verifytoken, int verifyResult) {

                            if(verifyResult == 0){
                                IRequest request = revenueService.obtainRequest(1022, req);
                                request.setExtParam(req);
                                revenueService.sendRequest(request);

                            }else {

                                // Maps verification failures to callback codes: -4 gives -714, -3
                                // gives -713, -2 gives -712, and -1 or any other value gives -711.
                                // For example, a result of 7 is reported as -711.
                                int riskFailCode ;

                                switch (verifyResult) {

                                    case -4:
                                        riskFailCode = -714;
                                        break;
                                    case -3:
                                        riskFailCode = -713;
                                        break;
                                    case -2:
                                        riskFailCode = -712;
                                        break;
                                        case -1:
                                        riskFailCode = -711;
                                            break;
                                        default:
                                            riskFailCode = -711;
                                            break;

                                }

                                RLog.error(TAG, "onOrderProduc -- order fail！trigger risk,but verify fail! verify fail code = %d, code = %d, errMsg = %s", verifyResult, response.getResponseCode(), response.getMessage());

                                // No order id exists on this path, so the bean carries only the
                                // product id and request time with ORDER_FAIL.
                                PayCallBackBean payCallBackBean = new PayCallBackBean(null,
                                        req.getProductId(), null,
                                        req.getRequestTime(), null,
                                        null, null, null,
                                        PurchaseStatus.ORDER_FAIL);
                                onFail(iRequest.getReqSeq(), riskFailCode ,  "order fail！trigger risk,but verify fail! verify fail code:"+verifyResult, req.getCallback(),payCallBackBean);
                            }

                        }
                    });
                }else {
                  dealOnOrderInter(response,req,result,iRequest,reportResponse,delay);
                }




            } else if (req != null) {
                dealOnOrderInter(response,req,result,iRequest,reportResponse,delay);
            }
            // Completes the KEY_ORDER trace cached by doOrderRequest with elapsed time, order id,
            // pay URL and a Success or Fail flag taken from the response. Exceptions, such as no
            // cached info, are caught and printed.
            if (result != null) {
                reportResponse.mOrderId = result.getOrderId();
                try {
                    TraceInfo info = TraceReport.getInstance().getCacheInfo("KEY_ORDER");
                    info.setCompletetime((System.currentTimeMillis() - info.getApptime()));
                    info.setOrderid(result.getOrderId());
                    info.setUrl(result.getPayUrl());
                    info.setResult(response.isSuccess()?"Success":"Fail");
                    info.setReturncode(String.valueOf(response.getResponseCode()));
                    TraceReport.getInstance().onOrderResult(info);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }


    }

    /**
     * Finishes an order reply. On success, PAYTM_PAY hands the order result straight to the
     * caller. Other types announce ORDER_SUCCESS, save Google Play progress and launch the channel
     * through requestPay with a PayCallbackProxy. On failure the caller is told ORDER_FAIL, events
     * 2 and 101 are reported and a cloud log is sent.
     */
    private  void dealOnOrderInter(IResponse response ,ChargeCurrencyReqParams req,PayOrderResult result,IRequest iRequest,HiidoReport.CReportResponse reportResponse,long delay){
        if (response.isSuccess() && req != null && result != null) {
            RLog.info(TAG, "onOrderProduct --- order sucess! orderid = %s ,uid = %s , mDelay = %d", result.getOrderId(), req.getUid(), delay);
            String payload = result.getPayUrl();
            // Reads chOrderId from the payload JSON, for example {"chOrderId":"c9"} gives "c9". A
            // missing key or non-JSON payload gives "".
            String chOrderid = getChOrderidByPayload(payload);

            PayCallBackBean payCallBackBean = new PayCallBackBean(result.getOrderId(),
                    req.getProductId(), null,
                    req.getRequestTime(), chOrderid,
                    payload, null, null,
                    PurchaseStatus.ORDER_SUCCESS);

            // For PAYTM_PAY the order result itself is the success value, and this class launches
            // no channel UI for it. The call runs directly on the main thread or is posted there.
            if (req.getPayType() == PayType.PAYTM_PAY) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    req.getCallback().onSuccess(result, payCallBackBean);
                } else {
                    ThreadPool.getDefault().mainThreadIO().execute(() -> {
                        req.getCallback().onSuccess(result, payCallBackBean);
                    });
                }
            } else {

                if (req.getPayType() == PayType.GOOGLE_PLAY) {
                    // Google Play orders are saved locally as ORDER_SUCCESS with the channel order
                    // id. queryHangJobsByLocalCache later matches on that id when filling in
                    // receipts.
                    PurchaseStatusInfo purchaseStatusInfo = new PurchaseStatusInfo();
                    purchaseStatusInfo.uid = req.getUid();
                    purchaseStatusInfo.status = PurchaseStatus.ORDER_SUCCESS.getCode();
                    purchaseStatusInfo.chorderid = chOrderid;
                    purchaseStatusInfo.productId = req.getProductId();
                    purchaseStatusInfo.orderId = result.getOrderId();
                    PurchaseStatusImpl.savePurchaseStatus(req.getContext(), purchaseStatusInfo);
                }

                boolean isSetAccountId = true;//默认需要设置accoundId
                // Only the exact string "true" turns the flag off. Null or any other value keeps
                // it on. The flag becomes requestPay's isSeniorEnhance argument.
                String closeRiskEnhance = result.getCloseRiskEnhance();
                if(closeRiskEnhance != null && closeRiskEnhance.equals("true")) {
                    isSetAccountId = false;//如果收到不需要设置accountId的标记，则设置为false
                }

                // 下单成功之后通知ui成功

                IPayCallback callback = (IPayCallback) req.getCallback();
                // ORDER_SUCCESS is sent before the channel is launched, so the caller sees it
                // ahead of the PAY_START that the proxy sends from onPayStart.
                if (callback != null) {
                    callback.onPayStatus(PurchaseStatus.ORDER_SUCCESS, payCallBackBean);
                }

                // The proxy receives the server order id and payload, so later pay, receipt and
                // failure events can be tied to this order.
                requestPay(req.getContext(),
                        req,
                        req.getPayType(),
                        req.getProductId(),
                        payload,
                        isSetAccountId ,
                        new PayCallbackProxy(req.getPayType(),
                                result.getOrderId(),
                                req,
                                payload,
                                (IPayCallback) req.getCallback()));
            }
            // Event 1 records that the order succeeded. It is sent for every pay type on this
            // branch, PAYTM_PAY included.
            if (iPayReporter != null) {
                reportResponse.mEventId = "1";
                reportResponse.mEventaliae = "支付下单成功";
                reportResponse.mErrCode = response.getResponseCode() + "";
                reportResponse.mErrMsg = "order success!" + response.getMessage();
                iPayReporter.onOrderResult(reportResponse);
            }
        } else {

            if (req != null && result != null) {
                RLog.error(TAG, "onOrderProduct -- order fail! orderid = %s ,uid = %s , mDelay = %d, code = %d, errMsg = %s", result.getOrderId(), req.getUid(), delay, response.getResponseCode(), response.getMessage());
            } else {
                RLog.error(TAG, "onOrderProduc -- order fail ! code = %d, errMsg = %s", response.getResponseCode(), response.getMessage());
            }
            PayCallBackBean payCallBackBean = new PayCallBackBean(null,
                    req.getProductId(), null,
                    req.getRequestTime(), null,
                    null, null, null,
                    PurchaseStatus.ORDER_FAIL);
            // PAYTM_PAY failures reach the caller only through the direct onFail here. Other pay
            // types get onFail through the shared helper below, so each type is failed exactly
            // once.
            if (req.getPayType() == PayType.PAYTM_PAY) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    req.getCallback().onFail(response.getResponseCode(), ("order fail, fialReason:" + response.getMessage()), null);
                } else {
                    ThreadPool.getDefault().mainThreadIO().execute(() -> {
                        req.getCallback().onFail(response.getResponseCode(), ("order fail, fialReason:" + response.getMessage()), payCallBackBean);
                    });
                }
            }
            // The ORDER_FAIL status goes to the caller's IPayCallback for every pay type, in
            // addition to its onFail.
            if (req != null) {
                IPayCallback callback = (IPayCallback) req.getCallback();
                if (callback != null) {
                    callback.onPayStatus(PurchaseStatus.ORDER_FAIL, payCallBackBean);
                }
            }
            if (req.getPayType() != PayType.PAYTM_PAY) {
                onFail(iRequest.getReqSeq(), response.getResponseCode(), "order fial, fialReason:" + response.getMessage(), req.getCallback(), payCallBackBean);
            }

            // Event 2 records the order failure, then the same record is re-sent as event 101 for
            // the purchase summary.
            if (iPayReporter != null) {
                reportResponse.mEventId = "2";
                reportResponse.mEventaliae = "支付下单失败";
                reportResponse.mErrCode = response.getResponseCode() + "";
                reportResponse.mErrMsg = "order fial, fialReason:" + response.getMessage();
                iPayReporter.onOrderResult(reportResponse);
                reportResponse.mEventId = "101";
                reportResponse.mEventaliae = "购买业务失败";
                iPayReporter.onPurchaseSummaryResult(reportResponse);
            }

            // The cloud log joins code, reason and request text, and adds the order result when
            // there is one.
            String logCloud = "";
            if (result != null) {
                logCloud = combiCloudLogString(response.getResponseCode(), ("order fial, fialReason:" + response.getMessage()), req.toString(), result.toString());
            } else {
                logCloud = combiCloudLogString(response.getResponseCode(), ("order fial, fialReason:" + response.getMessage()), req.toString(), "");
            }
            CloudLogHelper.sendLog("onOrderProduct", logCloud);


        }
    }



    /**
     * 拉取用户余额
     */
    private void onQueryUserAccount(@NotNull IResponse response) {

        // Handles command 1005. Failures pass an empty sequence to onFail, which does not use it.
        IRequest iRequest = response.getRequest();
        MyBalanceResult result = getResponseData(MyBalanceResult.class, response);
        if (iRequest != null) {
            RequestParams req = (RequestParams) iRequest.getExtParam();
            if (response.isSuccess() && result != null) {
                onSuccess(req, result, null);
                RLog.info(TAG, "onQueryUserAccount success");
            } else {
                RLog.error(TAG, "onQueryUserAccount fail code = %d, errMsg = %s", response.getResponseCode(), response.getMessage());
                onFail("", response.getResponseCode(), response.getMessage(), req.getCallback(), null);
            }

        }
    }

    /**
     * 查询账户流水
     */
    private void onQueryUserAccountHistory(@NotNull IResponse response) {

        // Handles command 1046 with the same success and failure split. The payload must cast to
        // RevenueRecordResult.
        IRequest iRequest = response.getRequest();
        RevenueRecordResult result = getResponseData(RevenueRecordResult.class, response);
        if (iRequest != null) {
            RequestParams req = (RequestParams) iRequest.getExtParam();
            if (response.isSuccess() && result != null) {
                RLog.info(TAG, "onQueryUserAccountHistory success");
                onSuccess(req, result, null);
            } else {
                RLog.error(TAG, "onQueryUserAccountHistory fail code = %d, errMsg = %s", response.getResponseCode(), response.getMessage());
                onFail("", response.getResponseCode(), response.getMessage(), req.getCallback(), null);
            }
        }
    }

    /**
     * 凭证上报处理
     */
    private void onReportPurchase(@NotNull IResponse response) {
        // Handles command 1045 for both senders: the five-argument reportPurchase, whose callback
        // is the caller's IPayCallback, and the hang-job paths, whose callback is a
        // DoHangJobProxy. Success or code -20 counts as reported. For subscriptionType 0 the pay
        // method then finishes the purchase through doHangJob. Without both a request and a typed
        // result, only the trace step runs.
        IRequest iRequest = response.getRequest();
        ReportPurchaseResult result = getResponseData(ReportPurchaseResult.class, response);
        if (iRequest != null && result != null) {
            ReportPurchaseReqParams req = (ReportPurchaseReqParams) iRequest.getExtParam();
            HiidoReport.CReportResponse reportResponse = new HiidoReport.CReportResponse();

            long delay = 0;
            String orderId = "";
            long purchaseTime = 0;
            String chorderid = "";
            long uid = 0;
            String gpOrderId = "";
            String payload = "";
            if (req != null) {
                // Receipt fields come from the JSON data. For example, data with orderId g1,
                // purchaseTime 1700 and a developerPayload whose chOrderId is c1 yields gpOrderId
                // g1, purchaseTime 1700, chorderid c1 and the payload string itself. Missing keys
                // leave "" or 0.
                purchaseTime = getPurchaseTime(req.getData());
                gpOrderId = getGPOrderId(req.getData());
                chorderid = getCHOrderId(req.getData());
                payload = getPayLoad(req.getData());
                delay = System.currentTimeMillis() - req.getRequestTime();
                reportResponse.mPurchaseTime = purchaseTime + "";
                reportResponse.mGPOrderId = gpOrderId;
                reportResponse.mPaysource = req.getFrom();
                reportResponse.mUid = req.getUid();
                reportResponse.mDelay = delay + "";
                reportResponse.mPayTraceId = req.getTraceid();
                reportResponse.mPageId = mPageId;

                orderId = req.getOrderId();
                uid = req.getUid();
                reportResponse.mOrderId = req.getOrderId();

                RouterInfo routerInfo = null;
                Context context = req.getContext();
                if (context != null) {
                    int cmd = iRequest.getReqCommand();
                    RLog.info(TAG, "onReportPurchase---getRouterInfo  req.getCmd:" + req.getCmd() + "iRequest.getReqCommand:" + cmd);
                    // Command 0 is looked up as 1045, as the order handler does for 1022.
                    if(cmd == 0) {
                        cmd = 1045;
                    }
                    routerInfo = RouterInfoCenter.getRouterInfo(context.getApplicationContext(), cmd);
                }
                if (routerInfo == null) {
                    reportResponse.mServiceName = mDefalutServiceName;
                    reportResponse.mFunctionName = mDefalutFunctionName;
                } else {
                    reportResponse.mServiceName = routerInfo.serviceName;
                    reportResponse.mFunctionName = routerInfo.functionName;
                }
                RLog.info(TAG, "onReportPurchase---mDefalutServiceName:" + mDefalutServiceName + "---mDefalutFunctionName:" + mDefalutFunctionName + "---mRealFunctionName:" + reportResponse.mServiceName + "---mRealFunctionName:" + reportResponse.mFunctionName);

                RLog.info(TAG, "onReportPurchase-reportResult - delay = %s, orderid = %s, uid = %s, purchaseTime = %s, gpOrderId = %s", delay, req.getOrderId(), req.getUid(), purchaseTime, gpOrderId);
            }

            // Final copies let the finishing callbacks below use these values after this method
            // has returned.
            final  String orderIdReport = orderId;
            final  long uidReport = uid;
            final  String gpOrderIdReport = gpOrderId;
            final  long purchaseTimeReport = purchaseTime;
            final  String chorderidReport = chorderid;
            final  String payloadReport = payload;

            // Code -20 is handled like a success: the local status, REPORT_SUCCESS and the
            // finishing step all run. The only difference is that the caller gets onFail with -20
            // instead of onSuccess.
            if (((response.isSuccess()) ||(response.getResponseCode()==-20))
                && result != null
                && req != null
                    ) {
                // Google Play receipts are saved as REPORT_SUCCESS together with data and
                // signature. The local record then still holds the receipt if the later finishing
                // step fails.
                if (req.getPayType() == PayType.GOOGLE_PLAY) {
                    PurchaseStatusInfo purchaseStatusInfo = new PurchaseStatusInfo();
                    purchaseStatusInfo.uid = req.getUid();
                    purchaseStatusInfo.status = PurchaseStatus.REPORT_SUCCESS.getCode();
                    purchaseStatusInfo.productId = req.getProductid();
                    purchaseStatusInfo.chorderid = chorderidReport;
                    purchaseStatusInfo.orderId = orderId;
                    purchaseStatusInfo.purchaseData = result.getPurchaseData();
                    purchaseStatusInfo.purchaseSign = result.getPurchaseSign();
                    PurchaseStatusImpl.savePurchaseStatus(req.getContext(), purchaseStatusInfo);
                }

                PayCallBackBean payCallBackBean = new PayCallBackBean(orderId,
                        req.getProductid(), gpOrderId,
                        purchaseTime, chorderidReport,
                        payload, result.getPurchaseData(),
                        result.getPurchaseSign(), PurchaseStatus.REPORT_SUCCESS);

                // Only IPayCallback callbacks receive status updates. The DoHangJobProxy used on
                // hang-job paths is a plain IResult and gets none.
                if (req.getCallback() instanceof IPayCallback) {
                    IPayCallback callback = ((IPayCallback) req.getCallback());
                    callback.onPayStatus(PurchaseStatus.REPORT_SUCCESS, payCallBackBean);
                }

                RLog.info(TAG, "onReportPurchase-reportResult: success  orderid= %s ,delay = %s ,uid = %s, purchaseTime = %s, gpOrderId = %s ， SubscriptionType = %s", req.getOrderId(), delay, req.getUid(), purchaseTime, gpOrderId, req.getSubscriptionType());
                if (response.getResponseCode() == -20) {
                    onFail("", response.getResponseCode(), "already reported! consumeOrder directly，code = -20!", req.getCallback(), payCallBackBean);
                } else {
                    onSuccess(req, "Report Purchase Success!", payCallBackBean);
                }
                // Only subscriptionType 0 receipts are passed to the pay method's doHangJob here.
                // Other subscription types stop after the report.
                if (req.getSubscriptionType() == 0) {

                    IPayMethod iPayMethod = req.getPayMethod();
                    long dohangRequestTime = System.currentTimeMillis();
                    iPayMethod.doHangJob(new PurchaseInfo(result.getPurchaseData(), result.getPurchaseSign()), new IResult<String>() {
                        @Override
                        public void onSuccess(String resultJob, PayCallBackBean payCallBackBean) {
                            // Deletes the Google Play local record for this product, user and
                            // order, so it no longer shows as pending.
                            if (req.getPayType() == PayType.GOOGLE_PLAY) {
                                PurchaseStatusImpl.deletePurchaseStatus(req.getContext(), req.getProductid(), req.getUid(), orderIdReport);
                            }

                            // This delay counts from the start of the finishing call, not from the
                            // report request. For example, started at 5000 ms and done at 5300 ms
                            // gives "300". Event 8 reuses the outer record with the default names.
                            long delay = System.currentTimeMillis() - dohangRequestTime;
                            reportResponse.mServiceName = mDefalutServiceName;
                            reportResponse.mFunctionName = mDefalutFunctionName;

                            reportResponse.mPurchaseTime = purchaseTimeReport + "";
                            reportResponse.mGPOrderId = gpOrderIdReport;

                            reportResponse.mUid = uidReport;
                            reportResponse.mDelay = delay + "";

                            reportResponse.mEventId = "8";
                            reportResponse.mEventaliae = "继续完成未完成的订单成功 ";
                            reportResponse.mErrCode = 0 + "";
                            reportResponse.mErrMsg = "dohangJob successdata:" + result.getPurchaseData() + "sign:" + result.getPurchaseSign();
                            iPayReporter.onDoHangJob(reportResponse);


                            RLog.info(TAG, "dohangJob success: delay= %s, orderid= %s, uid= %s, purchaseTime = %s, gpOrderId = %s", delay, orderIdReport, uidReport, purchaseTimeReport, gpOrderIdReport);
                            if (req.getPayType() == PayType.GOOGLE_PLAY) {
                                PurchaseStatusImpl.deletePurchaseStatus(req.getContext(), req.getProductid(), req.getUid(), orderIdReport);
                            }
                        }

                        @Override
                        public void onFail(int code, String failReason, PayCallBackBean payCallBackBean) {
                            // Finishing failures are reported as event 9 with the pay method's
                            // code and reason, and logged to the cloud. The caller is not
                            // notified, because it already received the report outcome.
                            long delay = System.currentTimeMillis() - dohangRequestTime;
                            reportResponse.mServiceName = mDefalutServiceName;
                            reportResponse.mFunctionName = mDefalutFunctionName;

                            reportResponse.mPurchaseTime = purchaseTimeReport + "";
                            reportResponse.mGPOrderId = gpOrderIdReport;
                            reportResponse.mUid = uidReport;

                            reportResponse.mDelay = delay + "";

                            reportResponse.mEventId = "9";
                            reportResponse.mEventaliae = "继续完成未完成的订单失败";
                            reportResponse.mErrCode = code + "";
                            reportResponse.mErrMsg = "dohangJob fail,failReason:" + failReason+"data:" + result.getPurchaseData() + "sign:" + result.getPurchaseSign();
                            iPayReporter.onDoHangJob(reportResponse);

                            RLog.error(TAG, "dohangJob fail code = %d, errMsg = %s, orderid= %s, uid= %s, delay= %s, purchaseTime = %s, gpOrderId = %s", code, failReason, orderIdReport, uidReport, delay, purchaseTimeReport, gpOrderIdReport);

                            if (req != null && response != null && result != null) {
                                String logCloud = combiCloudLogString(code, ("dohangJob fail! failReason:" + failReason), req.toString(), "");
                                CloudLogHelper.sendLog("onDoHandJob", logCloud);
                            }
                        }
                    });
                }
                // Event 6 records the accepted report and the same record is re-sent as event 100
                // for the summary. A -20 reply gets its own message text.
                if (iPayReporter != null) {
                    reportResponse.mEventId = "6";
                    reportResponse.mEventaliae = "凭证上报成功";
                    reportResponse.mErrCode = response.getResponseCode() + "";
                    if (response.getResponseCode() == -20) {
                        reportResponse.mErrMsg = "already report success,consumeOrder directly，code = -20!:" + response.getMessage();
                    } else {
                        reportResponse.mErrMsg = "purchase report success:" + response.getMessage();
                    }
                    iPayReporter.onPurchaseReportResult(reportResponse);

                    reportResponse.mEventId = "100";
                    reportResponse.mEventaliae = "购买业务成功";
                    iPayReporter.onPurchaseSummaryResult(reportResponse);
                }
            } else {

                // Failure path for any code other than success or -20. The bean carries
                // REPORT_FAIL, and Google Play receipts are saved as REPORT_FAIL so the local
                // record keeps the receipt.
                RLog.error(TAG, "onReportPurchase fail code = %d, errMsg = %s, orderid= %s, uid= %s, delay= %s, purchaseTime = %s, gpOrderId = %s", response.getResponseCode(), response.getMessage(), orderId, uidReport, delay, purchaseTime, gpOrderId);

                PayCallBackBean payCallBackBean = null;
                if (result != null) {
                    payCallBackBean = new PayCallBackBean(orderId, req.getProductid(), gpOrderId,
                            purchaseTime, chorderidReport,
                            payload, result.getPurchaseData(), result.getPurchaseSign(), PurchaseStatus.REPORT_FAIL);

                    if (req.getPayType() == PayType.GOOGLE_PLAY) {
                        PurchaseStatusInfo purchaseStatusInfo = new PurchaseStatusInfo();
                        purchaseStatusInfo.uid = req.getUid();
                        purchaseStatusInfo.status = PurchaseStatus.REPORT_FAIL.getCode();
                        purchaseStatusInfo.productId = req.getProductid();
                        purchaseStatusInfo.chorderid = chorderidReport;
                        purchaseStatusInfo.orderId = orderId;
                        purchaseStatusInfo.purchaseData = result.getPurchaseData();
                        purchaseStatusInfo.purchaseSign = result.getPurchaseSign();
                        PurchaseStatusImpl.savePurchaseStatus(req.getContext(), purchaseStatusInfo);
                    }
                } else {
                    payCallBackBean = new PayCallBackBean(orderId, req.getProductid(), gpOrderId,
                            purchaseTime, null,
                            payload, null, null, PurchaseStatus.REPORT_FAIL);
                }

                // The caller's onFail runs before events 7 and 101 and the cloud log. The
                // REPORT_FAIL status follows last, and only for IPayCallback callbacks.
                onFail("", response.getResponseCode(), "purchase report fail:" + response.getMessage(), req.getCallback(), payCallBackBean);
                if (iPayReporter != null) {
                    reportResponse.mEventId = "7";
                    reportResponse.mEventaliae = "凭证上报失败";
                    reportResponse.mErrCode = response.getResponseCode() + "";
                    reportResponse.mErrMsg = "purchase report fail:" + response.getMessage();
                    iPayReporter.onPurchaseReportResult(reportResponse);

                    reportResponse.mEventId = "101";
                    reportResponse.mEventaliae = "购买业务失败";
                    iPayReporter.onPurchaseSummaryResult(reportResponse);
                }

                if (req != null && response != null && result != null) {
                    String logCloud = combiCloudLogString(response.getResponseCode(), ("reportPurchase fail! failReason:" + response.getMessage()), req.toString(), result.toString());
                    CloudLogHelper.sendLog("onReportPurchase", logCloud);
                }
                if (req != null && req.getCallback() instanceof IPayCallback) {
                    IPayCallback callback = (IPayCallback) req.getCallback();
                    callback.onPayStatus(PurchaseStatus.REPORT_FAIL, payCallBackBean);
                }
            }
        }
        // Completes the KEY_PAY_RESULT trace cached by the five-argument reportPurchase. It runs
        // for every 1045 reply, including replies without a request, and exceptions such as no
        // cached info are only logged.
        try{
            TraceInfo info = TraceReport.getInstance().getCacheInfo("KEY_PAY_RESULT");
            info.setCompletetime((System.currentTimeMillis() - info.getApptime()));
            info.setReturncode(String.valueOf(response.getResponseCode()));
            TraceReport.getInstance().doReport(info);
        }catch (Exception e) {
            RLog.error(TAG, "TraceReport d token error.", e);
            e.printStackTrace();
        }
    }


    /**
     * 充值消息推送
     */
    private void onCurrencyChargeMessage(@NotNull IResponse response) {
        // Push message under command 40423898. It is dropped when the payload is absent or not a
        // CurrencyChargeMessage. Otherwise it is handed to every listener on the main thread.
        CurrencyChargeMessage result = getResponseData(CurrencyChargeMessage.class, response);
        if (result == null)
            return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onCurrencyChargeMessage(result);
        } else {
            ThreadPool.getDefault().mainThreadIO().execute(
                    () -> onCurrencyChargeMessage(result)
            );
        }
    }

    /**
     * Runs on the main thread only, either directly from the dispatcher above or through the
     * posted task, so listeners are always called from the main thread.
     */
    private void onCurrencyChargeMessage(@NotNull CurrencyChargeMessage result) {
        for (IAppPayServiceListener paySys : listeners) {
            paySys.onCurrencyChargeMessage(result);
        }
    }

    /**
     * 充值消息推送二次确认推送
     */
    private void onConsumeConfirmMessage(@NotNull IResponse response) {
        // Push message under command 40423235. It is dropped without a payload and otherwise
        // dispatched to listeners on the main thread.
        ConsumeConfirmMessage result = getResponseData(ConsumeConfirmMessage.class, response);
        if (result == null)
            return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onConsumeConfirmMessage(result);
        } else {
            ThreadPool.getDefault().mainThreadIO().execute(
                    () -> onConsumeConfirmMessage(result)
            );
        }

    }


    private void onAccountDelayMessage(@NotNull IResponse response) {
        // Push message under command 40424536, handled the same way: no payload means nothing
        // happens, otherwise every listener is called on the main thread.
        AccountDelayMessage result = getResponseData(AccountDelayMessage.class, response);
        if (result == null)
            return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onAccountDelayMessage(result);
        } else {
            ThreadPool.getDefault().mainThreadIO().execute(
                    () -> onAccountDelayMessage(result)
            );
        }

    }

    /**
     * Called on the main thread. Each listener is called in the order it was added.
     */
    private void onAccountDelayMessage(@NotNull AccountDelayMessage result) {
        for (IAppPayServiceListener paySys : listeners) {
            paySys.onAccountDelayMessage(result);
        }
    }

    /**
     * 货币兑换处理
     */
    private void onExchangeCurrency(@NotNull IResponse response) {

        // Handles command 1025. A success needs an ExchangeResult payload, and any other outcome
        // fails with the server's code and message.
        IRequest iRequest = response.getRequest();
        ExchangeResult result = getResponseData(ExchangeResult.class, response);
        if (iRequest != null) {
            RequestParams req = (RequestParams) iRequest.getExtParam();
            if (response.isSuccess() && result != null) {
                onSuccess(req, result, null);
                RLog.info(TAG, "onExchangeCurrency success");
            } else {
                RLog.error(TAG, "onExchangeCurrency fail code = %d, errMsg = %s", response.getResponseCode(), response.getMessage());
                onFail("", response.getResponseCode(), response.getMessage(), req.getCallback(), null);
            }
        }
    }

    /**
     * 查询充值历史
     */
    private void onQueryRechargeHistory(@NotNull IResponse response) {

        // Handles command 1054. A success needs a RechargeHistoryResult payload, and any other
        // outcome fails with the server's code and message.
        IRequest iRequest = response.getRequest();
        RechargeHistoryResult result = getResponseData(RechargeHistoryResult.class, response);
        if (iRequest != null) {
            RequestParams req = (RequestParams) iRequest.getExtParam();
            if (response.isSuccess() && result != null) {
                onSuccess(req, result, null);
                RLog.info(TAG, "onQueryRechargeHistory success");
            } else {
                RLog.error(TAG, "onQueryRechargeHistory fail code = %d, errMsg = %s", response.getResponseCode(), response.getMessage());
                onFail("", response.getResponseCode(), response.getMessage(), req.getCallback(), null);
            }
        }
    }


    /**
     * Called on the main thread by the consume-confirm dispatcher. Each listener gets the same
     * message object.
     */
    private void onConsumeConfirmMessage(@NotNull ConsumeConfirmMessage result) {
        for (IAppPayServiceListener paySys : listeners) {
            paySys.onConsumeConfirmMessage(result);
        }
    }


    /**
     * Entry point for every reply RevenueService delivers. Each request method pairs with one case
     * here through the number it gives obtainRequest, and push messages have their own numbers. A
     * new request type needs both a sender and a case, or its reply falls to onErrorRespone and is
     * failed.
     */
    @Override
    public void onRevenueResponse(int command, @NotNull IResponse response) {
        RLog.info(TAG, "onRevenueResponse command = %d", command);
        switch (command) {
            case 1021:
                onQueryProductList(response);
                break;
            case 1060:
                onQueryProductListChannels(response);
                break;
            case 1022:
                onOrderProduct(response);
                break;
            case 1005:
                onQueryUserAccount(response);
                break;
            case 1046:
                onQueryUserAccountHistory(response);
                break;
            case 1045:
                onReportPurchase(response);
                break;
            case 40423898:
                onCurrencyChargeMessage(response);
                break;
            case 40423235:
                onConsumeConfirmMessage(response);
                break;
            case 1025:
                onExchangeCurrency(response);
                break;
            case 1047:
                onGetUserCouponStore(response);
                break;
            case 1052:
                onGetChargeCouponDiscount(response);
                break;
            case 1026:
                onGetHasChargeInActivity(response);
                break;
            case 1054:
                onQueryRechargeHistory(response);
                break;
            case 40424536:
                onAccountDelayMessage(response);
                break;
            default:
                onErrorRespone(response);
        }
    }

    /**
     * Fallback for commands with no case. It fails the request's callback with the server code and
     * message, and drops the reply when there is no request.
     */
    private void onErrorRespone(@NotNull IResponse response) {
        IRequest iRequest = response.getRequest();
        RLog.info(TAG, "---onErrorRespone---");

        if (iRequest != null) {
            RLog.info(TAG, "---onErrorRespone---onFail：" + response.getResponseCode());
            RequestParams req = (RequestParams) iRequest.getExtParam();
            onFail("", response.getResponseCode(), response.getMessage(), req.getCallback(), null);
        }
    }

    /**
     * 拉取产品列表
     *
     * @param params
     */
    @Override
    public void queryProductList(@NonNull QueryCurrencyReqParams params,@NonNull String pageId, IResult<ProductListResult> callback) {
        // Returns silently, with no callback, when params or callback is null.
        if (!checkNotNull(params, callback)) {
            return;
        }
        // The callback, request time and a fresh trace id travel inside params as the ext param,
        // and onQueryProductList reads them back.
        params.setCallback(callback);
        params.setRequestTime(System.currentTimeMillis());
        params.setTraceid(TraceIdUtil.newTraceId());
        IRequest req = revenueService.obtainRequest(1021, params);
        req.setExtParam(params);
        revenueService.sendRequest(req);

        // The KEY_LIST trace is cached only for a non-empty page id, which also becomes
        // TraceReport's page id. onQueryProductList completes it, and a failure here is only
        // logged.
        try {
            if (pageId != null && !pageId.equals("")) {
                TraceReport.Companion.setPageId(pageId);
                TraceInfo info = new TraceInfo("1003");
                info.setApptime(System.currentTimeMillis());

                info.setClientversion(params.getClientVersion());

                TraceReport.getInstance().setCacheInfo("KEY_LIST", info);
            }
        }catch (Exception e){
            e.printStackTrace();
            RLog.error(TAG, "TraceReport 3 fail errMsg = %s", e.getMessage());
        }
    }


    /**
     * 读取assets里的产品列表配置
     * @param fileName 指定文件名
     * @param context
     * @param callback
     */
    @Override
    public void queryLocalProductList(@NonNull String fileName, Context context, IResult<ProductListResult> callback ) {

        // Reads a product list from app assets synchronously and answers on the calling thread. A
        // null callback is only logged. A null context or empty name fails with -1, and read or
        // parse errors fail with -1 and the exception message.
        if (callback == null) {
            RLog.error(TAG, "queryLocalProductList: callback is null, return.");
            return;
        }
        if (context == null || fileName.isEmpty()) {
            RLog.error(TAG, "params is illegal");
            callback.onFail(-1 ,"params is illegal.", null);
            return;
        }

        String result = "";
        try {
            InputStream in = context.getAssets().open(fileName);
            // The buffer is sized from available() and filled by a single read. The bytes are
            // decoded with the platform default charset.
            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            in.close();
            result = new String(buffer);
            // GetChargeCurrencyConfigResponse parses the text, and its currency type and config
            // list become the ProductListResult.
            GetChargeCurrencyConfigResponse response = new GetChargeCurrencyConfigResponse(result);

            ProductListResult productListResult = new ProductListResult(response.currencyType , response.confList);
            callback.onSuccess(productListResult, null);
        } catch (IOException e) {
            RLog.error(TAG, "queryLocalProductList: read local file IOException:", e);
            callback.onFail(-1, e.getMessage(), null);
        }catch (Exception e) {
            RLog.error(TAG, "queryLocalProductList: read local file error:", e);
            callback.onFail(-1, e.getMessage(), null);
        }
    }

    @Override
    public void queryProductListChannels(@NonNull QueryCurrencyChannelsReqParams params,
                                IResult<ProductListResult> callback) {
        // Sends command 1060 like queryProductList, but caches no trace info and sets no page id.
        if (!checkNotNull(params, callback)) {
            return;
        }
        params.setCallback(callback);
        params.setRequestTime(System.currentTimeMillis());
        params.setTraceid(TraceIdUtil.newTraceId());
        IRequest req = revenueService.obtainRequest(1060, params);
        req.setExtParam(params);
        revenueService.sendRequest(req);
    }

    /**
     * 领取优惠
     *
     * @param params
     * @param callback
     */
    public void GetUserCouponStore(@NonNull GetUserCouponStoreParams params, IResult<UserCouponStoreResult> callback) {

        // Sends command 1047. Unlike the product-list queries it sets no request time or trace id,
        // only the callback.
        if (!checkNotNull(params, callback)) {
            return;
        }
        params.setCallback(callback);

        IRequest req = revenueService.obtainRequest(1047, params);
        req.setExtParam(params);
        revenueService.sendRequest(req);
    }

    /**
     * 获取充值券折扣
     *
     * @param params
     * @param callback
     */
    public void GetChargeCouponDiscount(@NonNull GetChargeCouponDiscountReqParams params, IResult<CouponDiscountResult> callback) {

        // Sends command 1052 with only the callback added to params. onGetChargeCouponDiscount
        // answers it.
        if (!checkNotNull(params, callback)) {
            return;
        }
        params.setCallback(callback);

        IRequest req = revenueService.obtainRequest(1052, params);
        req.setExtParam(params);
        revenueService.sendRequest(req);
    }

    /**
     * 获取激活赠送首次活动参数
     *
     * @param params
     * @param callback
     */
    public void GetHasChargeInActivity(@NonNull GetHasChargeInActivityReqParams params, IResult<HasChargeInActivityResult> callback) {

        // Sends command 1026 with only the callback added to params. onGetHasChargeInActivity
        // answers it.
        if (!checkNotNull(params, callback)) {
            return;
        }
        params.setCallback(callback);

        IRequest req = revenueService.obtainRequest(1026, params);
        req.setExtParam(params);
        revenueService.sendRequest(req);
    }

    @Override
    public void payWithProductInfo(@NonNull Activity act,
                                    @NonNull ChargeCurrencyReqParams params,
                                    @NonNull ProductInfo product,
                                    @NonNull PayType payType,
                                   @NonNull String pageId,
                                    IPayCallback<String> callback) {
        // Delegates with retry count, interval and timeout all set to zero.
        payWithProductInfo(act, params, product, payType, 0, 0, 0,pageId,callback);
    }

    @Override
    public void payWithProductInfo(@NonNull Activity act,
                                    @NonNull ChargeCurrencyReqParams params,
                                    @NonNull ProductInfo product,
                                    @NonNull PayType payType,
                                    int retryCount,
                                    int intervalMs,
                                    int timeOutMs,
                                   String pageId,
                                    IPayCallback<String> callback) {

        RLog.info(TAG, "---payWithProductInfo---");

        // Before ordering, any pending purchase of the same product is processed first. The new
        // order is placed after both success and failure, so a missing or failed hang job never
        // blocks the purchase. The order starts only once that check has called back.
        hasHangPayJobAndDoHangPayJob(act, payType,  params.getProductId(),  params.getUid(),  params.getToken(),  params.getUsedChannel(),  params.getCurrencyType(), params.getSubscriptionType(), params.getTokenCallback(), new IResult<String>() {
            @Override
            public void onSuccess(String result,  PayCallBackBean payCallBackBean) {
                doOrderRequest(act, params, product, payType, retryCount, intervalMs, timeOutMs, pageId, callback);
            }
            @Override
            public void onFail(int code, String failReason,  PayCallBackBean payCallBackBean) {
                doOrderRequest(act, params, product, payType, retryCount, intervalMs, timeOutMs, pageId,callback);
            }
        });
    }

    /**
     * 根据productId检测该支付方式是否有未完成的订单并完成处理
     *
     * @param productId
     */
    @Override
    public void hasHangPayJobAndDoHangPayJob( Activity act,
                                              PayType payType,
                                              String productId,
                                              Long uid,
                                              String token,
                                              int useChannel,
                                              int currencyType,
                                              int subscriptionType,
                                              IToken tokenCallback,
                                              IResult<String> callback) {
        // Only Google Play is checked. Every other pay type fails at once with -1, which lets
        // payWithProductInfo go straight to ordering.
        if(payType == PayType.GOOGLE_PLAY) {
            hasHangPayJobs(act, PayType.GOOGLE_PLAY, new IResult<List<PurchaseInfo>>() {
                @Override
                public void onSuccess(List<PurchaseInfo> result, PayCallBackBean payCallBackBean) {

                    // The first pending purchase whose receipt JSON has this productId is rebuilt
                    // into report params and sent through doHangJob.
                    PurchaseInfo purchaseInfo = getPurchaseInfoByProductId(productId, result);
                    if (purchaseInfo != null) {
                        RLog.info(TAG, "有未消耗的订单，purchaseInfo=" + purchaseInfo);
                        ReportPurchaseReqParams reportPurchaseReqParams = getReportRequestParams(act, uid, token, useChannel, currencyType, purchaseInfo, payType, subscriptionType, tokenCallback);
                        // A 0 ms postDelay runs doHangJob as a separate task on the main-thread
                        // executor instead of inside the query callback.
                        ThreadPool.getDefault().mainThreadIO().postDelay(new Runnable() {
                            @Override
                            public void run() {
                                doHangJob(act, reportPurchaseReqParams, PayType.GOOGLE_PLAY, new IResult<String>() {
                                    @Override
                                    public void onSuccess(String result, PayCallBackBean payCallBackBean) {
                                        RLog.info(TAG, "doHangJobAndPayProduct onSuccess result=$result");
                                        if (callback != null)
                                            callback.onSuccess(result, payCallBackBean);

                                    }

                                    @Override
                                    public void onFail(int code, String failReason,  PayCallBackBean payCallBackBean) {
                                        RLog.error(TAG, "doHangJobAndPayProduct onFail code=$code,failReason=$failReason");
                                        if (callback != null)
                                            callback.onFail(code, failReason,  payCallBackBean);

                                    }
                                });
                            }
                        }, 0L);
                    } else {
                        RLog.info(TAG, "该商品没有未消耗的订单");
                        // No matching purchase is reported as failure -1. Callers such as
                        // payWithProductInfo treat it like success and continue.
                        if (callback != null)
                            callback.onFail(-1, "该商品没有未消耗的订单",  payCallBackBean);
                    }
                }

                @Override
                public void onFail(int code, String failReason,  PayCallBackBean payCallBackBean) {
                    RLog.error(TAG, "没有未消耗的订单,=$code, failReason=$failReason");
                    if (callback != null)
                        callback.onFail(code, failReason,  payCallBackBean);
                }
            });
        }else {

            RLog.info(TAG, "该支付方式没有处理卡单流程");
            if (callback != null)
                callback.onFail(-1, "该支付方式没有处理卡单流程", null);
        }
    }

    /**
     * Builds report params for a pending purchase from caller-supplied identity plus this
     * service's appId and client version. sid is fixed at 0. No order id or context is set here,
     * and doHangJob adds the context.
     */
    private ReportPurchaseReqParams getReportRequestParams(Activity act, Long uid, String token, int useChannel, int currencyType, PurchaseInfo purchaseInfo, PayType payType, int subscriptionType, IToken tokenCallback) {
        ReportPurchaseReqParams params = new ReportPurchaseReqParams();
        params.setUid(uid);
        params.setToken(token);
        params.setAppId(appId);
        params.setSid(0);
        params.setUsedChannel(useChannel);
        params.setCurrencyType(currencyType);
        params.setClientVersion(mClientVer);
        params.setPurchaseInfo(purchaseInfo);
        params.setPayType(payType);
        params.setSubscriptionType(subscriptionType);
        params.setTokenCallback(tokenCallback);
        return params;
    }


    /**
     * Returns the first purchase whose data JSON has a productId equal to the given one, or null
     * when none matches. Entries with non-JSON data are skipped. For example, with purchases for a
     * and b, asking for b returns the second.
     */
    private PurchaseInfo getPurchaseInfoByProductId(String productId, List<PurchaseInfo> result) {
        PurchaseInfo purchaseInfo = null;

        for (PurchaseInfo purchase : result) {
            try {

                JSONObject jsonObject = new JSONObject(purchase.data);
                if (jsonObject != null) {
                    if (jsonObject.optString("productId").equals(productId)) {
                        purchaseInfo = purchase;
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return purchaseInfo;
    }

    /**
     * 不下单，直接通过支付渠道发起支付
     */
    public void payWithProductId(@NonNull Activity act,
                                    @NonNull ProductInfo info,
                                    @NonNull ChargeCurrencyReqParams params,
                                    String payload,
                                    PayType payType,
                                    IPayCallback<String> callback) {
        // Delegates with retry count, interval and timeout all set to zero.
        payWithProductId(act, info, params, payload, payType, 0, 0, 0, callback);
    }

    @Override
    public void payWithProductId(@NonNull Activity act,
                                    @NonNull ProductInfo info,
                                    @NonNull ChargeCurrencyReqParams params,
                                    String payload,
                                    PayType payType,
                                    int retryCount,
                                    int intervalMs,
                                    int timeOutMs,
                                    IPayCallback<String> callback) {
        // Skips the server order. The channel is launched directly with the caller's payload and
        // an empty order id, and event 0 is reported after the launch call returns.
        requestPayWithRetry(act, params, payType, info.productId, payload, retryCount, intervalMs, timeOutMs, callback);

        HiidoReport.CReportResponse reportResponse = new HiidoReport.CReportResponse();
        reportResponse.mPaysource = params.getFrom();
        reportResponse.mUid = params.getUid();
        if (iPayReporter != null) {
            reportResponse.mEventId = "0";
            reportResponse.mEventaliae = "支付请求";

            reportResponse.mErrCode = "0";
            reportResponse.mErrMsg = "payWithProductId-doOrderRequest(发起下单请求)";
            iPayReporter.onRequestPay(reportResponse);
        }
        RLog.info(TAG, "doOrderRequest(下单请求)---reqParams:" + params.getPayType() + " " + params.getSubscriptionType() + " " + params.getCid() + "requestTime:" + params + "--uid:" + params.getUid() + "--productId:" + params.getProductId());
    }


    /**
     * 下单，通过支付渠道
     */
    public void orderWithProductInfo(@NonNull  Activity act,
                                      @NonNull  ChargeCurrencyReqParams params,
                                      @NonNull  ProductInfo product,
                                      @NonNull  PayType payType,
                                      String pageId,
                                      IPayCallback<PayOrderResult> callback) {
        // Delegates with retry count, interval and timeout all set to zero.
        orderWithProductInfo(act, params, product, payType, 0, 0, 0,pageId, callback);
    }

    /**
     * 下单，通过支付渠道
     */
    public void orderWithProductInfo(@NonNull  Activity act,
                                      @NonNull  ChargeCurrencyReqParams params,
                                      @NonNull  ProductInfo product,
                                      @NonNull  PayType payType,
                                      int retryCount,
                                      int intervalMs,
                                      int timeOutMs,
                                     String pageId,
                                      IPayCallback<PayOrderResult> callback) {
        // Unlike payWithProductInfo, this does not process pending purchases first. It orders
        // immediately.
        doOrderRequest(act, params, product, payType, retryCount, intervalMs, timeOutMs, pageId,callback);
    }


    /**
     * @param act
     * @param params
     * @param product
     * @param payType        支付方式
     * @param retryCount
     * @param retryIntervals
     * @param timeOutMs
     */
    private void doOrderRequest(@NonNull Activity act,
                                 @NonNull ChargeCurrencyReqParams params,
                                 @NonNull ProductInfo product,
                                 @NonNull PayType payType,
                                 int retryCount,
                                 int retryIntervals,
                                 int timeOutMs,
                                String pageId,
                                 IPayCallback callback) {
        // Validates, announces ORDER_START and sends command 1022. The caller's params are updated
        // in place with context, callback, channel and product and then cloned. obtainRequest gets
        // the original params, while the clone carries retry settings, pay type and request time
        // as the ext param that onOrderProduct reads.
        RLog.info(TAG, "---doOrderRequest---");
        // Null params or callback returns without telling anyone.
        if (!checkNotNull(params, callback)) {
            return;
        }
        long requestTime = System.currentTimeMillis();


        // An unsupported pay type fails at once with NOT_SUPPORT and an ORDER_FAIL bean, and no
        // request is sent.
        if (!isSupported(act, payType)) {
            PayCallBackBean payCallBackBean = new PayCallBackBean(null,
                    product.productId, null,
                    requestTime, null,
                    null, null, null,
                    PurchaseStatus.ORDER_FAIL);

            callback.onFail(IPayMethod.Status.NOT_SUPPORT.getCode(), IPayMethod.Status.NOT_SUPPORT.getMessage(), payCallBackBean);
            return;
        }

        params.setContext(act);
        params.setCallback(callback);
        params.setPayChannel(payType.getChannel());
        params.setPayMethod(payType.getMethod());
        params.setSrcAmount(product.srcAmount);
        params.setProductId(product.productId);
        params.setCid(product.cid);
        params.setTraceid(TraceIdUtil.newTraceId());
        // Kept in shared fields for the pay-page traces written by PayCallbackProxy.onPayStart.
        payChannel = payType.getChannel();
        payMeth = payType.getMethod();

        ChargeCurrencyReqParams reqParams = ChargeCurrencyReqParams.Companion.clone(params);
        reqParams.setPayChannel(payType.getChannel());
        reqParams.setPayMethod(payType.getMethod());
        reqParams.setSrcAmount(product.srcAmount);
        reqParams.setProductId(product.productId);
        reqParams.setCid(product.cid);

        reqParams.setRetryCount(retryCount);
        reqParams.setIntervalMs(retryIntervals);
        reqParams.setTimeOutMs(timeOutMs);
        reqParams.setPayType(payType);
        reqParams.setProductId(params.getProductId());
        reqParams.setFrom(params.getFrom());
        reqParams.setSubscriptionType(params.getSubscriptionType());
        reqParams.setOldProductId(params.getOldProductId());
        reqParams.setProrationMode(params.getProrationMode());
        reqParams.setReturnUrl(params.getReturnUrl());
        reqParams.setExpand(params.getExpand());
        reqParams.setRequestTime(requestTime);
        reqParams.setTokenCallback(params.getTokenCallback());
        reqParams.setTraceid(params.getTraceid());
        // The token callback may supply a fresh token for the clone. A null answer keeps the token
        // copied from params.
        IToken iToken = params.getTokenCallback();
        if (iToken != null) {
            String newToken = iToken.onUpdateToken();
            if (newToken != null) {
                reqParams.setToken(newToken);
                RLog.info(TAG, "doOrderRequest---newToken updated");
            }
        }

        reqParams.setCid(params.getCid());
        if (payType == PayType.GOOGLE_PLAY && params.getSubscriptionType() != 0) {
            int channel = params.getUsedChannel();
            params.setUsedChannel(channel);
            reqParams.setUsedChannel(channel);
        }

        //设置货币类型
        reqParams.setCurrencyType(params.getCurrencyType());

        RLog.info(TAG, "doOrderRequest---reqParams:" + reqParams.getPayType() + " " + reqParams.getSubscriptionType() + " " + reqParams.getCid() + "requestTime:" + requestTime + "--uid:" + reqParams.getUid() + "--productId:" + reqParams.getProductId());

        PayCallBackBean payCallBackBean = new PayCallBackBean(null,
                reqParams.getProductId(), null,
                reqParams.getRequestTime(), null,
                null, null, null,
                PurchaseStatus.ORDER_START);
        // ORDER_START is sent before the request, so the caller always sees it before any reply.
        callback.onPayStatus(PurchaseStatus.ORDER_START, payCallBackBean);
        IRequest req = revenueService.obtainRequest(1022, params);
        req.setExtParam(reqParams);
        revenueService.sendRequest(req);
        HiidoReport.CReportResponse reportResponse = new HiidoReport.CReportResponse();
        reportResponse.mPaysource = params.getFrom();
        reportResponse.mUid = params.getUid();
        reportResponse.mPayTraceId = params.getTraceid();
        reportResponse.mPageId = mPageId;

        // The route is looked up by the clone's command, with the defaults when none is
        // registered, and reported as event 0.
        RouterInfo routerInfo = RouterInfoCenter.getRouterInfo(act.getApplicationContext(), reqParams.getCmd());
        if (routerInfo == null) {
            reportResponse.mServiceName = mDefalutServiceName;
            reportResponse.mFunctionName = mDefalutFunctionName;
        } else {
            reportResponse.mServiceName = routerInfo.serviceName;
            reportResponse.mFunctionName = routerInfo.functionName;
        }
        RLog.info(TAG, "doOrderRequest---mServiceName:" + reportResponse.mServiceName + "---mFunctionName" + reportResponse.mFunctionName);
        if (iPayReporter != null) {
            reportResponse.mEventId = "0";
            reportResponse.mEventaliae = "支付请求";
            reportResponse.mErrCode = "0";
            reportResponse.mErrMsg = "doOrderRequest";

            iPayReporter.onRequestPay(reportResponse);
        }
        // Caches the KEY_ORDER trace that onOrderProduct completes. Its order message joins
        // channel and method as "channel-method" and adds product id, source currency and amount.
        // Failures are only logged.
        try {
            TraceReport.Companion.setPageId(pageId);
            TraceInfo info = new TraceInfo("event_order_request");
            info.setApptime(System.currentTimeMillis());
            info.setUid(String.valueOf(params.getUid()));
            info.setClientversion(params.getClientVersion());
            info.setTraceid(TraceReport.Companion.getTraceId());
            JSONObject json = new JSONObject();
            json.put("chid-payMethod-subChannel", payType.getChannel() + '-' + payType.getMethod());
            json.put("prodId", params.getProductId());
            json.put("originalCurrency", params.getCurrencyType());
            json.put("originalAmount", params.getSrcAmount());
            info.setOrdermsg(json.toString());

            TraceReport.getInstance().setCacheInfo("KEY_ORDER", info);
        }catch (Exception e) {
            e.printStackTrace();
            RLog.error(TAG, "TraceReport 1 fail errMsg = %s", e.getMessage());
        }
    }


    /**
     * 拉取用户账户类型，余额，自己货币类型，服务货币类型。
     *
     * @param params
     * @param callback
     */
    public void queryMyBalance(@NonNull QueryCurrencyReqParams params,
                                IResult<MyBalanceResult> callback) {

        // Sends command 1005 with the callback stored in params. onQueryUserAccount answers it.
        if (!checkNotNull(params, callback)) {
            return;
        }
        params.setCallback(callback);
        IRequest req = revenueService.obtainRequest(1005, params);
        req.setExtParam(params);
        revenueService.sendRequest(req);

    }

    /**
     * 账户流水记录查询
     */
    public void queryRevenueRecordByUid(@NonNull QueryUserAccountHistoryReqParams params,
                                           IResult<RevenueRecordResult> callback) {

        // Sends command 1046 with the callback stored in params. onQueryUserAccountHistory answers
        // it.
        if (!checkNotNull(params, callback)) {
            return;
        }

        params.setCallback(callback);
        IRequest req = revenueService.obtainRequest(1046, params);
        req.setExtParam(params);
        revenueService.sendRequest(req);


    }

    /**
     * 货币兑换
     */
    public void exchangeCurrency(@NonNull ExchangeCurrencyReqParams params,
                                  IResult<ExchangeResult> iResult) {

        // Sends command 1025 with the result callback stored in params. onExchangeCurrency answers
        // it.
        if (!checkNotNull(params, iResult)) {
            return;
        }
        params.setCallback(iResult);
        IRequest req = revenueService.obtainRequest(1025, params);
        req.setExtParam(params);
        revenueService.sendRequest(req);
    }

    /**
     * 拉取充值历史列表
     */
    public void queryRechargeHistory(@NonNull QueryRechargeHistoryReqParams params,
                                      IResult<RechargeHistoryResult> iResult) {

        // Sends command 1054 with the result callback stored in params. onQueryRechargeHistory
        // answers it.
        if (!checkNotNull(params, iResult)) {
            return;
        }
        params.setCallback(iResult);
        IRequest req = revenueService.obtainRequest(1054, params);
        req.setExtParam(params);
        revenueService.sendRequest(req);
    }

    public boolean isSupported(Activity act, PayType payType) {

        // False when PayMethodFactory has no method for the type. Otherwise the method decides for
        // this activity.
        IPayMethod pay = PayMethodFactory.valueOf(payType);
        if (pay != null) {
            return pay.isSupported(act);
        }
        return false;
    }

    /**
     * [需要Activity]
     * 检测是否存在待继续处理的凭证，若存在则返回订单回调{@link IResult}
     *
     * @param iResult
     * @return
     */
    public boolean hasHangPayJob(Activity act, PayType payType, IResult<PurchaseInfo> iResult) {

        // Passes only the first pending purchase on, so success assumes a non-empty list. The
        // boolean is that of hasHangPayJobs.
        return hasHangPayJobs(act, payType, new IResult<List<PurchaseInfo>>() {
            @Override
            public void onSuccess(List<PurchaseInfo> result,  PayCallBackBean payCallBackBean) {
                iResult.onSuccess(result.get(0), null);
            }

            @Override
            public void onFail(int code, String failReason,  PayCallBackBean payCallBackBean) {
                iResult.onFail(code, failReason,  null);
            }
        });

    }

    /**
     * 【需要Activity】
     * 检测是否存在待继续处理的订阅订单，若存在则返回订单回调{@link IResult}
     *
     * @param iResult
     * @return
     */
    public boolean hasHangSubscribeJob(Activity act, PayType payType, IResult<PurchaseInfo> iResult) {

        // Same narrowing to the first entry, applied to pending subscriptions.
        return hasHangSubscribeJobs(act, payType, new IResult<List<PurchaseInfo>>() {
            @Override
            public void onSuccess(List<PurchaseInfo> result,  PayCallBackBean payCallBackBean) {
                iResult.onSuccess(result.get(0), null);
            }

            @Override
            public void onFail(int code, String failReason,  PayCallBackBean payCallBackBean) {
                iResult.onFail(code, failReason,  null);
            }
        });
    }

    /**
     * [需要Activity]
     * 检测是否存在待继续处理的凭证，若存在则返回订单回调{@link IResult}
     *
     * @param iResult
     * @return
     */
    public boolean hasHangPayJobs(Activity act, PayType payType, IResult<List<PurchaseInfo>> iResult) {

        // A null callback returns false with no work. The outcome always arrives through iResult,
        // and the returned boolean is false on every path, including when the query does start.
        if (iResult == null) return false;

        if (!isSupported(act, payType)) {
            iResult.onFail(IPayMethod.Status.NOT_SUPPORT.getCode(), IPayMethod.Status.NOT_SUPPORT.getMessage(), null);
            return false;
        }


        IPayMethod pay = PayMethodFactory.valueOf(payType);
        if (pay != null) {
            pay.hasHangPayJobs(act, new IResult<List<PurchaseInfo>>() {
                @Override
                public void onSuccess(List<PurchaseInfo> result,  PayCallBackBean payCallBackBean) {
                    RLog.info(TAG, "hasHangPayJobs result =%s", result);
                    iResult.onSuccess(result, payCallBackBean);

                }

                @Override
                public void onFail(int code, String failReason,  PayCallBackBean payCallBackBean) {
                    RLog.error(TAG, "hasHangPayJobs fail code = %d, failReason = %s", code, failReason);
                    iResult.onFail(code, failReason, payCallBackBean);
                }
            });
        }
        return false;
    }

    /**
     * 【需要Activity】
     * 检测是否存在待继续处理的订阅订单，若存在则返回订单回调{@link IResult}
     *
     * @param iResult
     * @return
     */
    public boolean hasHangSubscribeJobs(Activity act, PayType payType, IResult<List<PurchaseInfo>> iResult) {

        // Unsupported types fail with -1 and "not support" rather than NOT_SUPPORT. A query
        // failure is also reported as summary event 101.
        if (iResult == null) return false;
        if (!isSupported(act, payType)) {
            iResult.onFail(-1, "not support", null);
            return false;
        }

        IPayMethod pay = PayMethodFactory.valueOf(payType);
        if (pay != null) {
            HiidoReport.CReportResponse reportResponse = new HiidoReport.CReportResponse();
            pay.hasHangSubscribeJobs(act, new IResult<List<PurchaseInfo>>() {
                @Override
                public void onSuccess(List<PurchaseInfo> result,  PayCallBackBean payCallBackBean) {

                    RLog.info(TAG, "hasHangSubscribeJob result =%s", result);
                    iResult.onSuccess(result, payCallBackBean);

                }

                @Override
                public void onFail(int code, String failReason,  PayCallBackBean payCallBackBean) {
                    RLog.error(TAG, "hasHangSubscribeJob fail code = %d, failReason = %s", code, failReason);
                    iResult.onFail(code, failReason, payCallBackBean);

                    reportResponse.mEventId = "101";
                    reportResponse.mErrCode = code + "";
                    reportResponse.mErrMsg = failReason;
                    iPayReporter.onPurchaseSummaryResult(reportResponse);
                }
            });
        }
        return false;
    }

    /**
     * 读取本地缓存的订单状态，并查询支付渠道未完成的订单；对于PAY_START或ORDER_SUCCESS状态的本地订单，按chorderid补全凭证数据后返回。
     * {@link IResult}
     *
     * @return
     */
    public boolean queryHangJobsByLocalCache(@NonNull Activity act, PayType payType, IResult<List<PurchaseStatusInfo>> iResult) {
        // Reads all locally saved purchase states, then asks the channel for pending purchases. An
        // empty local list fails with -1 without querying. The boolean is true once the read has
        // started.
        PurchaseStatusImpl.readAllPurchaseStatus(act, new IResult<List<PurchaseStatusInfo>>() {
            @Override
            public void onSuccess(List<PurchaseStatusInfo> result,  PayCallBackBean payCallBackBean) {
                if (result != null && result.size() > 0) {
                    hasHangPayJobs(act, payType, new IResult<List<PurchaseInfo>>() {
                        @Override
                        public void onSuccess(List<PurchaseInfo> listPurchaseInfo,  PayCallBackBean payCallBackBean) {
                            for (PurchaseStatusInfo purchaseStatusInfo : result) {
                                // Only states at PAY_START or ORDER_SUCCESS get a receipt. One is
                                // copied from the pending purchase whose developerPayload
                                // chOrderId equals the saved one, and the last match wins. Other
                                // states come back unchanged.
                                if (purchaseStatusInfo.status == PurchaseStatus.PAY_START.getCode() || purchaseStatusInfo.status == PurchaseStatus.ORDER_SUCCESS.getCode()) {
                                    for (PurchaseInfo purchaseInfo : listPurchaseInfo) {
                                        String chorderid = getCHOrderId(purchaseInfo.data);
                                        if (chorderid.equals(purchaseStatusInfo.chorderid)) {
                                            purchaseStatusInfo.purchaseData = purchaseInfo.data;
                                            purchaseStatusInfo.purchaseSign = purchaseInfo.signature;
                                        }
                                    }
                                }
                            }
                            iResult.onSuccess(result, null);
                        }

                        @Override
                        public void onFail(int code, String failReason,  PayCallBackBean payCallBackBean) {
                            iResult.onFail(-1, "queryHangJobsByLocalCache fail，result is null or result.size is 0", payCallBackBean);
                        }
                    });

                } else {
                    iResult.onFail(-1, "queryHangJobsByLocalCache fail，result is null or result.size = 0", payCallBackBean);
                }
            }

            @Override
            public void onFail(int code, String failReason,  PayCallBackBean payCallBackBean) {
                iResult.onFail(code, failReason, payCallBackBean);
            }
        });
        return true;

    }


    /**
     * 读取本地缓存的订单状态，若支付渠道有同一商品的未完成订单，则继续处理该订单
     *
     * @return
     */
    public boolean doHangJobByLocalCache(@NonNull Activity act, ReportPurchaseReqParams params, IResult<String> iResult) {

        // Loads the saved state for this product, user and order, then reports through doHangJob
        // for each pending purchase whose productId matches the saved one. Each match starts its
        // own report. With no match no callback is made.
        if (params == null) {
            iResult.onFail(-1, "ReportPurchaseReqParams is null", null);
            return false;
        }

        PurchaseStatusImpl.readPurchaseStatus(act, params.getProductid(), String.valueOf(params.getUid()), params.getOrderId(), new IResult<PurchaseStatusInfo>() {
            @Override
            public void onSuccess(PurchaseStatusInfo purchaseStatusInfo,  PayCallBackBean payCallBackBean) {

                hasHangPayJobs(act, params.getPayType(), new IResult<List<PurchaseInfo>>() {
                    @Override
                    public void onSuccess(List<PurchaseInfo> listPurchaseInfo,  PayCallBackBean payCallBackBean) {

                        for (PurchaseInfo purchaseInfo : listPurchaseInfo) {
                            String productId = getProductId(purchaseInfo.data);
                            if (productId.equals(purchaseStatusInfo.productId)) {

                                doHangJob(act, params, params.getPayType(), new IResult<String>() {
                                    @Override
                                    public void onSuccess(String result,  PayCallBackBean payCallBackBean) {
                                        iResult.onSuccess(result, payCallBackBean);
                                    }

                                    @Override
                                    public void onFail(int code, String failReason,  PayCallBackBean payCallBackBean) {
                                        iResult.onFail(code, failReason,  payCallBackBean);
                                    }
                                });
                            }
                        }

                    }

                    @Override
                    public void onFail(int code, String failReason,  PayCallBackBean payCallBackBean) {
                        iResult.onFail(code, failReason,  payCallBackBean);
                    }
                });
            }

            @Override
            public void onFail(int code, String failReason,  PayCallBackBean payCallBackBean) {
                iResult.onFail(code, failReason, payCallBackBean);
            }
        });
        return true;

    }


    @Override
    public boolean doHangJobsByLocalCache(@NonNull Activity act, PayType payType, IResult<List<PurchaseStatusInfo>> iResult) {
        return true;
    }

    /**
     * 【异步】
     * 查询近期指定类型的购买记录
     *
     * @param skuType 商品类型，如 "subs"
     * @param iResult
     * @return
     */
    public boolean queryHistoryPurchaseBySkuType(@NonNull Activity act, @NonNull PayType payType, String skuType, IResult<List<PurchaseInfo>> iResult) {

        // Forwards to the pay method, which answers iResult directly. The boolean is false whether
        // or not the query starts.
        if (iResult == null) return false;
        if (!isSupported(act, payType)) {
            iResult.onFail(-1, "not support payType", null);
            return false;
        }


        IPayMethod pay = PayMethodFactory.valueOf(payType);
        if (pay != null) {
            pay.queryHistoryPurchaseBySkuType(act, skuType, iResult);
        }

        return false;
    }

    /**
     * 上报待处理的购买凭证{@link IResult}
     *
     * @param params
     * @param callback
     */
    public boolean doHangJob(@NonNull Activity act, @NonNull ReportPurchaseReqParams params, PayType payType, IResult<String> callback) {

        // Delegates with retry count, interval and timeout all set to zero.
        return doHangJob(act, params, payType, 0, 0, 0, callback);
    }

    /**
     * 上报待处理的购买凭证{@link IResult}
     *
     * @param params
     * @param callback
     */
    public boolean doHangJob(@NonNull Activity act, @NonNull ReportPurchaseReqParams params, @NonNull PayType payType, int retryCount, int retryIntervals, int timeOutMs, IResult<String> callback) {

        // Reports a pending purchase whose PurchaseInfo is already in params. The params get
        // context, retry settings, pay method and a DoHangJobProxy callback, then go out as
        // command 1045. True means only that the report was sent, and the server's answer arrives
        // through the proxy.
        RLog.info(TAG, "---doHangJob---");
        if (!checkNotNull(params, callback)) {
            return false;
        }

        IPayMethod pay = PayMethodFactory.valueOf(payType);
        HiidoReport.CReportResponse reportResponse = new HiidoReport.CReportResponse();
        reportResponse.mPaysource = params.getFrom();
        reportResponse.mUid = params.getUid();
        reportResponse.mOrderId = params.getOrderId();
        if (pay != null && pay.isSupported(act)) {
            // Without PurchaseInfo there is no receipt to send. The call fails with -1 and reports
            // summary event 101 and hang-job event 9.
            if (params.getPurchaseInfo() == null) {
                callback.onFail(-1, "doHangJob fail: please call hasHangPayJob first", null);
                reportResponse.mErrCode = "-1";
                reportResponse.mErrMsg = "doHangJob fail: please call hasHangPayJob first";
                reportResponse.mEventId = "101";
                iPayReporter.onPurchaseSummaryResult(reportResponse);
                reportResponse.mEventId = "9";
                reportResponse.mEventaliae = "继续完成未完成的订单失败";
                iPayReporter.onDoHangJob(reportResponse);

                RLog.error(TAG, "doHangJob fail: please call hasHangPayJob first. code = %d, OrderId = %s ,  uid = %s ", -1, params.getOrderId(), params.getUid());
                return false;
            }

            params.setContext(act);
            params.setRetryCount(retryCount);
            params.setIntervalMs(retryIntervals);
            params.setTimeOutMs(timeOutMs);
            params.setPayMethod(pay);
            // The proxy turns a -20 reply for subscriptionType 0 into a direct consume of this
            // purchase.
            params.setCallback(new DoHangJobProxy(params, params.getPurchaseInfo(), payType, callback));
            params.setRequestTime(System.currentTimeMillis());
            reportPurchase(params, params.getPurchaseInfo().data, params.getPurchaseInfo().signature);
            return true;


        } else {
            if (callback != null) {

                // The unsupported-method failure uses -1 and the same two report events as the
                // missing-receipt case.
                callback.onFail(-1, "doHangJob fail : not support pay method", null);
                reportResponse.mErrCode = "-1";
                reportResponse.mErrMsg = "doHangJob fail : not support pay method";
                reportResponse.mEventId = "101";
                iPayReporter.onPurchaseSummaryResult(reportResponse);
                reportResponse.mEventId = "9";
                reportResponse.mEventaliae = "继续完成未完成的订单失败";
                iPayReporter.onDoHangJob(reportResponse);
                RLog.error(TAG, "doHangJob fail : not support pay method. code = %d, OrderId = %s ,  uid = %s ", -1, params.getOrderId(), params.getUid());
            }
        }
        return false;
    }


    /**
     * 提供消耗掉某次购买记录功能，消耗掉后可以再购买改商品
     *
     */
    public void clearHangJob(Activity act, PayType payType, int type, IResult<PurchaseInfo> callback) {

        // A null callback returns silently. type is passed unchanged to the pay method, which
        // consumes the record.
        if (callback == null)
            return;

        if (!isSupported(act, payType)) {
            callback.onFail(-1, "not support", null);
            return;
        }
        IPayMethod pay = PayMethodFactory.valueOf(payType);
        if (pay != null) {
            pay.clearHangPayJob(act, type, callback);
        }
    }

    /**
     * 根据productId查询该支付方式的购买记录，并上报凭证完成处理。
     */
    public boolean doHangJobByProductId(@NotNull Activity act, @NotNull DoHangPayJobReqParams params, PayType payType, int retryCount, int retryIntervals, int timeOutMs, IResult<String> callback) {
        // Asks the pay method for its purchase record of the product, adds packageName to the
        // receipt JSON and reports it as command 1045 through a DoHangJobProxy. Returns true
        // whenever a callback is given, even for unsupported types.
        RLog.info(TAG, "---doHangJobByProductId---");

        if (callback == null) return false;

        HiidoReport.CReportResponse reportResponse = new HiidoReport.CReportResponse();
        reportResponse.mPaysource = params.getFrom();
        reportResponse.mUid = params.getUid();
        IPayMethod pay = PayMethodFactory.valueOf(payType);
        if (pay != null && pay.isSupported(act)) {

            pay.queryHistoryPurchaseByProductId(params.getProductId(), new IResult<PurchaseInfo>() {
                @Override
                public void onSuccess(PurchaseInfo result,  PayCallBackBean payCallBackBean) {
                    params.setContext(act);
                    params.setRetryCount(retryCount);
                    params.setIntervalMs(retryIntervals);
                    params.setTimeOutMs(timeOutMs);
                    params.setPayMethod(pay);
                    params.setRequestTime(System.currentTimeMillis());
                    params.setProductid(params.getProductId());
                    params.setCallback(new DoHangJobProxy(params, result, payType, callback));

                    // Receipt data that is not JSON is sent unchanged. JSON data gains a
                    // packageName key taken from params.
                    String data = result.data;
                    try {
                        JSONObject json = new JSONObject(data);
                        json.put("packageName", params.getPackageName());
                        data = json.toString();
                    } catch (JSONException e) {
                        RLog.error(TAG, "doHangJobByProductId fail errMsg = %s", e.getMessage());
                    }
                    reportPurchase(params, data, result.signature);

                    // Event 102 means the report was sent, not that the server accepted it. The
                    // server's outcome reaches the callback through DoHangJobProxy.
                    reportResponse.mErrCode = "0";
                    reportResponse.mErrMsg = "处理卡单成功";
                    reportResponse.mEventId = "102";
                    reportResponse.mEventaliae = "处理卡单成功";
                    iPayReporter.onDoHangJobByProductId(reportResponse);
                }

                @Override
                public void onFail(int code, String failReason, PayCallBackBean payCallBackBean) {
                    callback.onFail(code, failReason, payCallBackBean);
                    reportResponse.mErrCode = code + "";
                    reportResponse.mErrMsg = failReason;
                    reportResponse.mEventId = "103";
                    reportResponse.mEventaliae = "处理卡单失败";
                    iPayReporter.onDoHangJobByProductId(reportResponse);
                }
            });
        } else {
            callback.onFail(IPayMethod.Status.NOT_SUPPORT.getCode(), IPayMethod.Status.NOT_SUPPORT.getMessage(), null);
        }
        return true;
    }

    /**
     * 【异步】
     * 获取skusList数组里面各商品的详情
     *
     * @param iResult
     * @return
     */
    public void querySkuDetails(Activity act, PayType payType, List<String> skusList, String itemType, IResult<List<SkuDetailInfo>> iResult) {
        // Unknown or unsupported pay types fail with NOT_SUPPORT. Otherwise the details are logged
        // and passed through unchanged.
        IPayMethod pay = PayMethodFactory.valueOf(payType);
        if (pay != null && pay.isSupported(act)) {

            pay.querySkuDetails(act, skusList, itemType, new IResult<List<SkuDetailInfo>>() {
                @Override
                public void onSuccess(List<SkuDetailInfo> result,  PayCallBackBean payCallBackBean) {
                    RLog.info(TAG, "querySkuDetails onSuccess result = %s", result.toString());
                    iResult.onSuccess(result, payCallBackBean);
                }

                @Override
                public void onFail(int code, String failReason, PayCallBackBean payCallBackBean) {
                    RLog.info(TAG, "querySkuDetails onFail code = %s, failReason = %s", code, failReason);
                    iResult.onFail(code, failReason, payCallBackBean);

                }
            });
        } else {
            iResult.onFail(IPayMethod.Status.NOT_SUPPORT.getCode(), IPayMethod.Status.NOT_SUPPORT.getMessage(), null);
            RLog.info(TAG, "querySkuDetails onFail no support ");
        }

    }

    public void reportPayEntrancePage(int from) {
        // Starts a new page id that later order, receipt and pay-stage records copy, then reports
        // event -10 with the entry source.
        mPageId = PageIdUtil.newPageId();
        HiidoReport.CReportResponse reportResponse = new HiidoReport.CReportResponse();
        reportResponse.mEventId = "-10";
        reportResponse.mEventaliae = "支付入口页面";
        reportResponse.mPageId = mPageId;
        reportResponse.mPaysource = from;
        reportResponse.mErrCode = "0";
        reportResponse.mErrMsg = "pay-entrance-page（支付入口页面）";

        if (iPayReporter != null) {
            iPayReporter.onPayEntrancePage(reportResponse);
        }
    }

    @Override
    public boolean isPayingStatus(PayType payType) {
        // False for pay types without a method. Otherwise the method reports its own paying state.
        IPayMethod pay = PayMethodFactory.valueOf(payType);
        if (pay != null) {
            return pay.isPayingStatus();
        } else {
            return false;
        }

    }

    /**
     * 将微信支付结果转交给微信支付方式处理
     *
     * @param code
     * @param msg
     */
    @Override
    public void onWxPayResult(int code, String msg) {
        // Passes the result to the WECHAT_PAY method, if one exists.
        IPayMethod pay = PayMethodFactory.valueOf(PayType.WECHAT_PAY);
        if (pay != null) {
            pay.onWxPayResult(code, msg);
        }
    }

    /**
     * A listener added twice is stored twice and receives each message twice.
     */
    public void addPayListener(IAppPayServiceListener iPaySystemListener) {
        if (iPaySystemListener != null) {
            listeners.add(iPaySystemListener);
        }
    }

    /**
     * Removes only the first entry identical to the argument, compared with ==.
     */
    public void removePayListener(IAppPayServiceListener iPaySystemListener) {
        Iterator<IAppPayServiceListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            IAppPayServiceListener listener = iterator.next();
            if (iPaySystemListener == listener) {
                iterator.remove();
                break;
            }
        }
    }

    @Override
    public void registerPayReporter(IPayReporter iReporter) {
        // Proxies read this field when their callbacks run, so a new reporter also receives events
        // from purchases already in progress.
        this.iPayReporter = iReporter;
    }

    @Override
    public void setCountryCode(String countryCode) {
        this.mCountryCode = countryCode;
    }

    @Override
    public void onResponseData(int destAppId, PSCIMessageResponse responseData) {
        // Replies are handed to RevenueService, the object that sent the requests and holds this
        // instance as listener.
        revenueService.onResponseData(destAppId, responseData);
    }

    @Override
    public void onUnicastData(int destAppId, PSCIMessageUnicast unicastData) {
        revenueService.onUnicastData(destAppId, unicastData);
    }

    @Override
    public void onBroadcastData(int destAppId, PSCIMessageBroadcast broadcastData) {

    }

    @Override
    public void onRequestError(int appId, String seq, int cmd, int srvErrorCode, String message) {

        // Request errors are forwarded to RevenueService with every argument unchanged.
        revenueService.onRequestError(appId, seq, cmd, srvErrorCode, message);

    }

    /**
     * @param act
     * @param payType
     * @param productId
     * @param payload
     * @param isSeniorEnhance
     * @param callback
     */
    @Override
    public void requestPay(Activity act,
                           PayType payType,
                           String productId,
                           String payload,
                           boolean isSeniorEnhance,
                           IPayCallback<PurchaseInfo> callback) {

        // Launches the channel directly with uid 0, with no server order and no proxy. The
        // caller's callback receives the channel's results unchanged, and an unknown type fails
        // with NOT_SUPPORT.
        RLog.info(TAG, "requstPay,payType:" + payType + ",productId:" + productId + ",payload:" + payload);
        IPayMethod pay = PayMethodFactory.valueOf(payType);
        if (pay == null) {
            callback.onFail(IPayMethod.Status.NOT_SUPPORT.getCode(), IPayMethod.Status.NOT_SUPPORT.getMessage(), null);
            return;
        }
        pay.requestPay(act, 0L, productId, payload, isSeniorEnhance, callback);
    }

    /**
     * @param act
     * @param payType
     * @param productId
     * @param payload
     * @param callback
     */
    @Override
    public void requestSubscription(Activity act,
                                    PayType payType,
                                    String productId,
                                    String payload,
                                    boolean isSeniorEnhance,
                                    IPayCallback<PurchaseInfo> callback) {

        // Same as requestPay but starts a subscription, also with uid 0 and no proxy.
        RLog.info(TAG, "requestSubscription,payType:" + payType + ",productId:" + productId + ",payload:" + payload);
        IPayMethod pay = PayMethodFactory.valueOf(payType);
        if (pay == null) {
            callback.onFail(IPayMethod.Status.NOT_SUPPORT.getCode(), IPayMethod.Status.NOT_SUPPORT.getMessage(), null);
            return;
        }
        pay.requestSubscription(act, 0L, productId, payload, isSeniorEnhance, callback);
    }


    /**
     * 向支付渠道消耗该购买记录，结果通过回调函数返回
     *
     * @param payType
     * @param info
     * @param result
     */
    @Override
    public void consumeProduct(PayType payType, PurchaseInfo info, IResult<String> result) {

        // Consumes through the pay method's doHangJob. An unknown type fails result with
        // NOT_SUPPORT.
        RLog.info(TAG, "consumeProduct, payType:" + payType + ",info:" + info);
        IPayMethod pay = PayMethodFactory.valueOf(payType);
        if (pay == null) {
            result.onFail(IPayMethod.Status.NOT_SUPPORT.getCode(), IPayMethod.Status.NOT_SUPPORT.getMessage(), null);
            return;
        }
        pay.doHangJob(info, result);
    }


    private void requestPayWithRetry(Activity act,
                                     ChargeCurrencyReqParams params,
                                     PayType payType,
                                     String productId,
                                     String payload, int retryCount, int retryIntervals, int timeOutMs,
                                     IPayCallback<String> callback) {
        // Stores retry settings, pay type and callback in params, then launches with
        // isSeniorEnhance true through a PayCallbackProxy that has an empty order id.
        RLog.info(TAG, String.format("---requestPayWithRetry productId = %s, payload = %s---", productId, payload));
        if (!checkNotNull(params, callback)) {
            return;
        }

        params.setContext(act);
        params.setRetryCount(retryCount);
        params.setIntervalMs(retryIntervals);
        params.setTimeOutMs(timeOutMs);
        params.setPayType(payType);
        params.setCallback(callback);
        requestPay(act, params, payType, productId, payload, true, new PayCallbackProxy(payType, "", params, payload, callback));
    }


    private void requestPay(Activity act,
                            ChargeCurrencyReqParams params,
                            PayType payType,
                            String productId,
                            String payload,
                            boolean isSeniorEnhance,
                            IPayCallback callback) {

        // An unknown type fails the given callback, which both callers pass as a PayCallbackProxy.
        IPayMethod pay = PayMethodFactory.valueOf(payType);
        if (pay == null) {
            callback.onFail(IPayMethod.Status.NOT_SUPPORT.getCode(), IPayMethod.Status.NOT_SUPPORT.getMessage(), null);
            return;
        }
        // Caches the KEY_PAY trace that PayCallbackProxy.onSuccess completes. Failures are only
        // logged.
        try {
            TraceInfo info = new TraceInfo("105");
            info.setClientversion(params.getClientVersion());
            info.setApptime(System.currentTimeMillis());
            info.setTraceid(TraceReport.Companion.getTraceId());
            TraceReport.getInstance().setCacheInfo("KEY_PAY", info);
        }catch(Exception e) {
            e.printStackTrace();
            RLog.error(TAG, "TraceReport 2 fail errMsg = %s", e.getMessage());
        }
        RLog.debug(TAG, String.format("---requestPay SubscriptionType=%s ProductId = %s", params.getSubscriptionType(), params.getProductId()));
        // For Google Play, subscriptionType 1 starts a subscription and 2 switches from the old
        // product using the proration mode. Any other combination is a one-time purchase with the
        // user's uid.
        if (params.getPayType() == PayType.GOOGLE_PLAY && params.getSubscriptionType() == 1) {

            pay.requestSubscription(act, params.getUid(), productId, payload, isSeniorEnhance, callback);
        } else if (params.getPayType() == PayType.GOOGLE_PLAY && params.getSubscriptionType() == 2) {
            pay.updateSubscription(act, params.getUid(), params.getOldProductId(), productId, params.getProrationMode(), payload, isSeniorEnhance, callback);
        } else {

            pay.requestPay(act, params.getUid(), productId, payload, isSeniorEnhance, callback);
        }
    }


    /**
     * 凭证上报处理
     */
    private void reportPurchase(@NonNull ChargeCurrencyReqParams params,
                                @NonNull String purchaseData,
                                @NonNull String purchaseSign,
                                @NonNull String orderId, @NonNull IPayCallback callback) {


        // Turns a channel receipt into command 1045: builds report params from the charge params,
        // announces REPORT_START and sends. onReportPurchase handles the reply. Retry type 1, 50
        // retries and a 5000 ms interval are set; if each retry waits the full interval, that
        // spans about 250 seconds.
        final long requestTime = System.currentTimeMillis();
        RLog.info(TAG, String.format("---reportPurchase purchaseData = %s, purchaseSign = %s, requestTime = %s---", purchaseData, purchaseSign, requestTime));
        ReportPurchaseReqParams reqParams = new ReportPurchaseReqParams();
        // clone copies the common request fields from the charge params. The setters after it
        // overwrite the receipt-specific ones.
        reqParams.clone(params);
        reqParams.setCurrencyType(params.getCurrencyType());

        reqParams.setData(purchaseData);
        reqParams.setSign(purchaseSign);
        reqParams.setOrderId(orderId);
        reqParams.setFrom(params.getFrom());
        reqParams.setPayMethod(PayMethodFactory.valueOf(params.getPayType()));
        reqParams.setPayType(params.getPayType());
        reqParams.setSubscriptionType(params.getSubscriptionType());

        reqParams.setRetryType(1);
        reqParams.setIntervalMs(5000);
        reqParams.setRetryCount(50);
        reqParams.setRequestTime(requestTime);
        reqParams.setToken(params.getToken());
        reqParams.setTokenCallback(params.getTokenCallback());
        reqParams.setTraceid(params.getTraceid());
        reqParams.setProductid(params.getProductId());

        reqParams.setCallback(callback);
        // A fresh token from the token callback replaces the copied one. A null answer keeps it.
        IToken iToken = params.getTokenCallback();
        if (iToken != null) {
            String newToken = iToken.onUpdateToken();
            if (newToken != null) {
                reqParams.setToken(newToken);
                RLog.info(TAG, "reportPurchase--1-newToken updated");
            }
        }

        if (callback != null) {
            // The REPORT_START bean takes the Google order id, channel order id and payload from
            // the receipt JSON, each "" when absent.
            String gpOrderId = getGPOrderId(purchaseData);
            String chOrderId = getCHOrderId(purchaseData);
            String payload = getPayLoad(purchaseData);

            PayCallBackBean payCallBackBean = new PayCallBackBean(orderId,
                    reqParams.getProductid(), gpOrderId,
                    reqParams.getRequestTime(), chOrderId,
                    payload, purchaseData, purchaseSign,
                    PurchaseStatus.REPORT_START);
            callback.onPayStatus(PurchaseStatus.REPORT_START, payCallBackBean);
        }
        IRequest req = revenueService.obtainRequest(1045, reqParams);
        req.setExtParam(reqParams);
        revenueService.sendRequest(req);
        // Caches KEY_PAY_RESULT after sending. onReportPurchase completes it on any 1045 reply.
        try {
            TraceInfo info = new TraceInfo("20150");
            info.setClientversion(params.getClientVersion());
            info.setApptime(System.currentTimeMillis());
            info.setUid(String.valueOf(params.getUid()));
            info.setTraceid(TraceReport.Companion.getTraceId());


            TraceReport.getInstance().setCacheInfo("KEY_PAY_RESULT", info);

        }catch(Exception e) {

            RLog.error(TAG, "TraceReport s 20150 fail errMsg = %s", e.getMessage());
        }

    }

    private void reportPurchase(@NonNull ReportPurchaseReqParams params,
                                @NonNull String purchaseData,
                                @NonNull String purchaseSign) {


        // Used by the hang-job paths. It updates the given params in place with receipt, retry
        // settings and request time, refreshes the token and sends 1045. Unlike the five-argument
        // form it sends no REPORT_START and caches no trace.
        final long requestTime = System.currentTimeMillis();
        RLog.info(TAG, String.format("--start-reportPurchase, purchaseData = %s, purchaseSign = %s, requestTime = %s ，uid = %s，oderid = %s", purchaseData, purchaseSign, requestTime, params.getUid(),params.getOrderId()));
        params.setData(purchaseData);
        params.setSign(purchaseSign);
        params.setRetryType(1);
        params.setIntervalMs(5000);
        params.setRetryCount(50);
        params.setRequestTime(requestTime);

        IToken iToken = params.getTokenCallback();
        if (iToken != null) {
            String newToken = iToken.onUpdateToken();
            if (newToken != null) {
                params.setToken(newToken);
                RLog.info(TAG, "reportPurchase--1-newToken updated");
            }
        }

        IRequest req = revenueService.obtainRequest(1045, params);
        req.setExtParam(params);
        revenueService.sendRequest(req);

    }


    /**
     * False when either argument is null. Callers then return without notifying anyone.
     */
    private boolean checkNotNull(RequestParams params, IResult iResult) {
        if (params == null || iResult == null) {
            return false;
        }
        return true;
    }

    /**
     * Delivers success to the callback stored in params on the main thread, directly when already
     * there and otherwise posted. Null params or callback drop the result.
     */
    public <T> void onSuccess(RequestParams params, T data, PayCallBackBean payCallBackBean) {
        if (null == params) {
            return;
        }
        IResult callback = params.getCallback();
        if (null == callback) {
            return;
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onSuccess(data,  payCallBackBean);
        } else {
            ThreadPool.getDefault().mainThreadIO().execute(
                    () -> {
                        callback.onSuccess(data,  payCallBackBean);
                    });

        }
    }

    /**
     * Same main-thread delivery for failures. seq is not used.
     */
    public void onFail(String seq, int code, String message, IResult callback, PayCallBackBean payCallBackBean) {
        if (null == callback) {
            return;
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onFail(code, message, payCallBackBean);
        } else {
            ThreadPool.getDefault().mainThreadIO().execute(

                    () -> {
                        callback.onFail(code, message, payCallBackBean);
                    });

        }
    }

    /**
     * Reads orderId from the receipt JSON. A missing key or bad JSON makes getString throw, which
     * is caught and gives "".
     */
    private String getGPOrderId(String data) {

        String gpOrderId = "";
        if (data != null) {
            try {

                JSONObject json = new JSONObject(data);
                gpOrderId = json.getString("orderId");
                if (gpOrderId == null) {
                    gpOrderId = "";
                }

            } catch (JSONException e) {
                e.printStackTrace();
                RLog.error(TAG, String.format(Locale.ENGLISH, "data parser fail --getPurchaseTime--PayCallbackProxy data =%s , Exception =%s", data, e.getMessage()));
            }
        }
        RLog.info(TAG, String.format(Locale.ENGLISH, "data parser success ---PayCallbackProxy data =%s , orderId =%s", data, gpOrderId));
        return gpOrderId;
    }

    /**
     * Reads productId the same way. Absent or unparsable input gives "", which matches no real
     * product id in the callers' comparisons.
     */
    private String getProductId(String data) {

        String productId = "";
        if (data != null) {
            try {

                JSONObject json = new JSONObject(data);
                productId = json.getString("productId");
                if (productId == null) {
                    productId = "";
                }

            } catch (JSONException e) {
                e.printStackTrace();
                RLog.error(TAG, String.format(Locale.ENGLISH, "data parser fail --productId--PayCallbackProxy data =%s , Exception =%s", data, e.getMessage()));
            }
        }
        RLog.info(TAG, String.format(Locale.ENGLISH, "data parser success ---PayCallbackProxy data =%s , orderId =%s", data, productId));
        return productId;
    }


    /**
     * Returns "" for null, non-JSON, a missing key or an empty value, and the chOrderId string
     * otherwise.
     */
    private String getChOrderidByPayload(String payload) {

        String chOrderId = "";
        if (payload != null) {
            try {

                JSONObject json = new JSONObject(payload);
                String value = json.getString("chOrderId");
                if (value != null && !value.equals("")) {
                    chOrderId = value;
                }else{
                    chOrderId = "";
                    RLog.error(TAG, String.format(Locale.ENGLISH, "data parser fail --getChOrderidByPayload =null "));
                }
                return chOrderId;

            } catch (JSONException e) {
                e.printStackTrace();
                RLog.error(TAG, String.format(Locale.ENGLISH, "data parser fail --getPayLoad--getChOrderidByPayload data =%s , Exception =%s", payload, e.getMessage()));
            }
        }
        RLog.info(TAG, String.format(Locale.ENGLISH, "data parser success ---getChOrderidByPayload data =%s , getPayLoad =%s", payload, chOrderId));
        return chOrderId;
    }


    /**
     * Two-level parse: developerPayload is itself a JSON string whose chOrderId is returned. For
     * example, a payload of {"chOrderId":"c7"} gives c7. An empty payload, missing keys or bad
     * JSON give "".
     */
    private String getCHOrderId(String data) {

        String chOrderId = "";
        if (data != null) {
            try {

                JSONObject json = new JSONObject(data);
                String payloadString = json.getString("developerPayload");
                if (payloadString != null && !payloadString.equals("")) {
                    JSONObject payloadJson = new JSONObject(payloadString);
                    chOrderId = payloadJson.getString("chOrderId");
                    if (chOrderId == null) {
                        chOrderId = "";
                    }
                } else {
                    chOrderId = "";
                }

            } catch (JSONException e) {
                e.printStackTrace();
                RLog.error(TAG, String.format(Locale.ENGLISH, "data parser fail --getCHOrderId--PayCallbackProxy data =%s , Exception =%s", data, e.getMessage()));
            }
        }
        RLog.info(TAG, String.format(Locale.ENGLISH, "data parser success ---PayCallbackProxy data =%s , chorderId =%s", data, chOrderId));
        return chOrderId;
    }

    /**
     * Returns the raw developerPayload string. It is "" when empty, missing or unparsable.
     */
    private String getPayLoad(String data) {

        String payload = "";
        if (data != null) {
            try {

                JSONObject json = new JSONObject(data);
                String payloadString = json.getString("developerPayload");
                if (payloadString != null && !payloadString.equals("")) {
                    payload = payloadString;
                }else{
                    payload = "";
                    RLog.error(TAG, String.format(Locale.ENGLISH, "data parser fail --getPayLoad =null "));
                }
                return payload;

            } catch (JSONException e) {
                e.printStackTrace();
                RLog.error(TAG, String.format(Locale.ENGLISH, "data parser fail --getPayLoad--PayCallbackProxy data =%s , Exception =%s", data, e.getMessage()));
            }
        }
        RLog.info(TAG, String.format(Locale.ENGLISH, "data parser success ---PayCallbackProxy data =%s , getPayLoad =%s", data, payload));
        return payload;
    }

    /**
     * Reads purchaseTime as a long. It is 0 when absent or not numeric.
     */
    private long getPurchaseTime(String data) {


        long purchaseTime = 0;
        if (data != null) {
            try {

                JSONObject json = new JSONObject(data);
                purchaseTime = json.getLong("purchaseTime");

            } catch (JSONException e) {
                e.printStackTrace();
                RLog.error(TAG, String.format(Locale.ENGLISH, "data parser fail --getPurchaseTime--PayCallbackProxy data =%s , Exception =%s", data, e.getMessage()));
            }
        }
        RLog.info(TAG, String.format(Locale.ENGLISH, "data parser success ---PayCallbackProxy data =%s , purchaseTime =%s", data, purchaseTime));
        return purchaseTime;
    }

    /**
     * Returns riskData's challengeExtension, and "" unless both levels parse and the key exists.
     */
    private String getChallengeExtension(String expand) {

        String challengeExtension = "";
        if (expand != null) {
            try {

                JSONObject json = new JSONObject(expand);
                String riskData = json.getString("riskData");
                if (riskData != null && !riskData.equals("")) {
                    JSONObject riskJson = new JSONObject(riskData);
                    challengeExtension = riskJson.getString("challengeExtension");
                }

            } catch (JSONException e) {
                e.printStackTrace();
                RLog.error(TAG, String.format(Locale.ENGLISH, "data parser fail --getChallengeExtension--PayCallbackProxy data =%s , Exception =%s", expand, e.getMessage()));
            }
        }
        RLog.info(TAG, String.format(Locale.ENGLISH, "data parser success ---getChallengeExtension data =%s , purchaseTime =%s", expand, challengeExtension));
        return challengeExtension;
    }
    /**
     * Sits between a channel's pay callback and the caller's IPayCallback for one purchase
     * attempt. It keeps the order id, params, payload and start time, forwards status, saves
     * Google Play progress locally and reports receipts. On Google Play failure it looks for a
     * pending purchase of the same product before declaring failure.
     */
    private class PayCallbackProxy implements IPayCallback<PurchaseInfo> {
        private PayType payType;
        private String payLoad;
        /**
         * Stays "" when built with null or with the empty id of the direct-pay path.
         */
        private String orderId = "";
        private long requestTime;
        /**
         * One record per proxy, reused and overwritten by each stage event: 3, 4, 5 and 101.
         */
        private HiidoReport.CReportResponse reportResponse;
        private ChargeCurrencyReqParams params;
        private IPayCallback iPayCallback;



        public PayCallbackProxy(PayType payType,
                                String orderId,
                                ChargeCurrencyReqParams params,
                                String payLoad,
                                IPayCallback iPayCallback) {
            this.payType = payType;
            if (orderId != null)
                this.orderId = orderId;
            // Every delay the proxy reports counts from this moment, just before the channel is
            // launched.
            this.requestTime = System.currentTimeMillis();
            this.params = params;
            this.iPayCallback = iPayCallback;
            this.payLoad = payLoad;
            reportResponse = new HiidoReport.CReportResponse();
            reportResponse.mPaysource = params.getFrom();
            reportResponse.mUid = params.getUid();
            reportResponse.mOrderId = this.orderId;
            reportResponse.mServiceName = mDefalutServiceName;
            reportResponse.mFunctionName = mDefalutFunctionName;
            reportResponse.mPayTraceId = params.getTraceid();
            reportResponse.mPageId = mPageId;
        }

        @Override
        public void onSuccess(PurchaseInfo result, PayCallBackBean payCallBackBean) {
            // For Google Play the receipt is saved as PAY_SUCCESS and reported to the server, and
            // the caller's onSuccess comes later from the report reply. Other channels tell the
            // caller at once, with no server report.
            long delay = System.currentTimeMillis() - requestTime;
            String gpOrderId = "";
            long purchaseTime = 0;
            if (result != null) {
                if (payType == PayType.GOOGLE_PLAY) {
                    // Saving needs both the proxy's pay type and the params' pay type to be Google
                    // Play.
                    if (params.getPayType() == PayType.GOOGLE_PLAY) {
                        //保存本地缓存
                        PurchaseStatusInfo purchaseStatusInfo = new PurchaseStatusInfo();
                        purchaseStatusInfo.uid = params.getUid();
                        purchaseStatusInfo.status = PurchaseStatus.PAY_SUCCESS.getCode();
                        purchaseStatusInfo.productId = params.getProductId();
                        purchaseStatusInfo.orderId = orderId;
                        purchaseStatusInfo.purchaseData = result.data;
                        purchaseStatusInfo.purchaseSign = result.signature;
                        PurchaseStatusImpl.savePurchaseStatus(params.getContext(), purchaseStatusInfo);
                    }
                    reportPurchase(params, result.data, result.signature, orderId, iPayCallback);

                    RLog.info(TAG, String.format(Locale.ENGLISH, "pay success, start to reportPurchase! ---PayCallbackProxy requestTime =%s , Uid =%s, OrderId =%s", requestTime, params.getUid(), orderId));
                    purchaseTime = getPurchaseTime(result.data);
                    gpOrderId = getGPOrderId(result.data);
                    if (payCallBackBean == null) {
                        payCallBackBean = new PayCallBackBean(orderId,
                                params.getProductId(), gpOrderId,
                                purchaseTime,null,
                                payLoad, result.data, result.signature,
                                PurchaseStatus.PAY_SUCCESS);
                    }
                } else {
                    if (payCallBackBean == null) {
                        payCallBackBean = new PayCallBackBean(orderId,
                                params.getProductId(), "",
                                requestTime,null,
                                payLoad, null, null,
                                PurchaseStatus.PAY_SUCCESS);
                    }
                    iPayCallback.onSuccess(("pay success!") , payCallBackBean);

                    RLog.info(TAG, String.format(Locale.ENGLISH, "---PayCallbackProxy-pay-onSuccess: requestTime = %s, delay = %s, Uid =%s, OrderId =%s", requestTime, delay + "", params.getUid(), orderId));
                }
            }

            // Runs after any report has started, so on Google Play the caller sees REPORT_START
            // before PAY_SUCCESS.
            if (iPayCallback != null) {
                iPayCallback.onPayStatus(PurchaseStatus.PAY_SUCCESS, payCallBackBean);
            }

            // Completes the KEY_PAY trace with the Google order id, which is "" for other
            // channels. Exceptions are caught.
            try {
                TraceInfo info = TraceReport.getInstance().getCacheInfo("KEY_PAY");
                info.setCompletetime((System.currentTimeMillis() - info.getApptime()));
                info.setOrderid(gpOrderId);
                TraceReport.getInstance().doReport(info);
            } catch(Exception e) {

                e.printStackTrace();
            }


            if (iPayReporter != null) {
                reportResponse.mGPOrderId = gpOrderId;
                reportResponse.mPurchaseTime = purchaseTime + "";
                reportResponse.mDelay = delay + "";
                reportResponse.mEventId = "4";
                reportResponse.mEventaliae = "支付成功";
                reportResponse.mErrCode = "0";
                reportResponse.mErrMsg = "pay success!";
                iPayReporter.onPayResult(reportResponse);
            }


        }

        @Override
        public void onFail(int code, String failReason, PayCallBackBean payCallBackBean) {
            // A Google Play failure can still leave a completed purchase, so the pending list is
            // checked first. A pending purchase of this product is reported as if paid; otherwise
            // the failure is delivered and checked again later. Other channels fail at once.
            int payResponeCode = code;
            String payResponeFailReason = failReason;
            if (payType == PayType.GOOGLE_PLAY) {
                long delay = System.currentTimeMillis() - requestTime;
                hasHangPayJob(params.getContext(), payType, new IResult<PurchaseInfo>() {
                    @Override
                    public void onSuccess(PurchaseInfo result,  PayCallBackBean payCallBackBean) {


                        final String dohangProductId = getProductId(result.data);
                        RLog.info(TAG, String.format(Locale.ENGLISH, "---PayCallbackProxy, pay onFail--hasHangPayJob: requestTime = %s, delay = %s, uid = %s, orderid = %s, dohangProductId = %s", requestTime, delay + "", params.getUid(), orderId, dohangProductId));
                        // Only the first pending purchase is compared. A pending purchase of
                        // another product counts as no match.
                        if (dohangProductId.equals(params.getProductId())) {
                            RLog.info(TAG, String.format(Locale.ENGLISH, "---PayCallbackProxy, pay onFail--hasHangPayJob, dohangProductId = productId, start to reportPurchase"));

                            long purchaseTimeHas = getPurchaseTime(result.data);
                            String gpOrderIdHas = getGPOrderId(result.data);
                            if (iPayReporter != null) {
                                reportResponse.mGPOrderId = gpOrderIdHas;
                                reportResponse.mPurchaseTime = purchaseTimeHas + "";
                                reportResponse.mDelay = delay + "";
                                reportResponse.mEventId = "5";
                                reportResponse.mEventaliae = "支付失败";
                                reportResponse.mErrCode = code + "";
                                reportResponse.mErrMsg = "pay Fail! but hasHangPayJob, dohangProductId=" + dohangProductId + ",current productId=" + params.getProductId() + ",orderid:" + orderId + ", gpOrderIdHas:" + gpOrderIdHas + ",failReason" + failReason;
                                iPayReporter.onPayResult(reportResponse);
                            }

                            reportPurchase(params, result.data, result.signature, orderId, iPayCallback);
                        } else {
                            RLog.info(TAG, String.format(Locale.ENGLISH, "---PayCallbackProxy, pay onFail--no hasHangPayJob: requestTime = %s, delay = %s, uid = %s, orderid = %s, dohangProductId = %s", requestTime, delay + "", params.getUid(), orderId, dohangProductId));
                            failCallBackInternal(payResponeCode, payResponeFailReason, payCallBackBean);

                            //【防丢单】60秒后再检测一次是否有该商品的支付记录，如果有，则继续上报凭证
                            ThreadPool.getDefault().mainThreadIO().postDelay(new Runnable() {
                                @Override
                                public void run() {
                                    hasHangPayJob(params.getContext(), payType, new IResult<PurchaseInfo>() {
                                        @Override
                                        public void onSuccess(PurchaseInfo result,  PayCallBackBean payCallBackBean) {

                                            final String dohangProductId2 = getProductId(result.data);
                                            // A match after the delay reports the receipt even
                                            // though the caller already received onFail. Report
                                            // statuses can therefore follow a failure.
                                            if (dohangProductId2.equals(params.getProductId())) {

                                                long purchaseTimeHas = getPurchaseTime(result.data);
                                                String gpOrderIdHas = getGPOrderId(result.data);
                                                if (iPayReporter != null) {
                                                    reportResponse.mGPOrderId = gpOrderIdHas;
                                                    reportResponse.mPurchaseTime = purchaseTimeHas + "";
                                                    reportResponse.mDelay = delay + "";
                                                    reportResponse.mEventId = "5";
                                                    reportResponse.mEventaliae = "支付失败";
                                                    reportResponse.mErrCode = code + "";
                                                    reportResponse.mErrMsg = "pay Fail! but hasHangPayJob-- 60s retry!, dohangProductId=" + dohangProductId + ",current productId=" + params.getProductId() + ",orderid:" + orderId + ", gpOrderIdHas:" + gpOrderIdHas + ",failReason" + failReason;
                                                    iPayReporter.onPayResult(reportResponse);
                                                }

                                                reportPurchase(params, result.data, result.signature, orderId, iPayCallback);
                                            }
                                        }

                                        @Override
                                        public void onFail(int code, String failReason,  PayCallBackBean payCallBackBean) {

                                        }
                                    });

                                }
                            }, 60000L);

                        }
                    }

                    @Override
                    public void onFail(int code, String failReason,  PayCallBackBean payCallBackBean) {
                        // If the pending-purchase check itself fails, the original pay code and
                        // reason are delivered, not the check's.
                        failCallBackInternal(payResponeCode, payResponeFailReason, payCallBackBean);
                    }
                });
            } else {
                failCallBackInternal(payResponeCode, payResponeFailReason, payCallBackBean);
            }
        }


        @Override
        public void onPayStart() {

            // PAY_START goes to the caller with the channel order id read from the payload. For
            // Google Play it is also saved locally, and queryHangJobsByLocalCache treats that
            // state as unfinished.
            if (iPayCallback != null) {

                String chOrderid = getChOrderidByPayload(payLoad);
                PayCallBackBean payCallBackBean = new PayCallBackBean(orderId,
                        params.getProductId(), "",
                        requestTime, chOrderid,
                        payLoad, null, null,
                        PurchaseStatus.PAY_START);
                iPayCallback.onPayStatus(PurchaseStatus.PAY_START, payCallBackBean);
                iPayCallback.onPayStart();
            }

            if (params.getPayType() == PayType.GOOGLE_PLAY) {
                //保存本地缓存
                PurchaseStatusInfo purchaseStatusInfo = new PurchaseStatusInfo();
                purchaseStatusInfo.uid = params.getUid();
                purchaseStatusInfo.status = PurchaseStatus.PAY_START.getCode();
                purchaseStatusInfo.productId = params.getProductId();
                purchaseStatusInfo.orderId = orderId;
                PurchaseStatusImpl.savePurchaseStatus(params.getContext(), purchaseStatusInfo);
            }
            final long delay = System.currentTimeMillis() - requestTime;
            RLog.info(TAG, String.format(Locale.ENGLISH, "---PayCallbackProxy-onPayStart: requestTime = %s, delay = %s, uid = %s, orderid = %s", requestTime, delay + "", params.getUid(), orderId));
            if (iPayReporter != null) {
                reportResponse.mDelay = delay + "";
                reportResponse.mEventId = "3";
                reportResponse.mEventaliae = "支付页面被拉起";
                reportResponse.mErrCode = "0";
                reportResponse.mErrMsg = "start pay---Pull up the payment page";
                iPayReporter.onPayStart(reportResponse);
            }
            // Reports a channel-page request trace now and caches a result trace under
            // TRACE_FOR_PAY_PAGE. Both use the channel and method from the most recent
            // doOrderRequest.
            try {
                TraceInfo info = new TraceInfo("event_payment_channelPage_request");
                info.setApptime(System.currentTimeMillis());
                info.setClientversion(params.getClientVersion());
                info.setUid(String.valueOf(params.getUid()));
                info.setTraceid(TraceReport.Companion.getTraceId());
                JSONArray array = new JSONArray();
                JSONObject obj = new JSONObject();
                obj.put("chid", payChannel);
                obj.put("payMethod", payMeth);
                array.put(obj);
                info.setPaymentmsg(array.toString());

                TraceReport.getInstance().doReport(info);
            }catch (Exception e) {
                RLog.error(TAG, "TraceReport onPayStart1 error.", e);
                e.printStackTrace();
            }

            try {
                TraceInfo info = new TraceInfo("event_payment_channelPage_result");
                info.setApptime(System.currentTimeMillis());
                info.setClientversion(params.getClientVersion());
                info.setUid(String.valueOf(params.getUid()));
                JSONArray array = new JSONArray();
                JSONObject obj = new JSONObject();
                obj.put("chid", payChannel);
                obj.put("payMethod", payMeth);
                array.put(obj);
                info.setPaymentmsg(array.toString());
                info.setTraceid(TraceReport.Companion.getTraceId());
                TraceReport.getInstance().setCacheInfo("TRACE_FOR_PAY_PAGE", info);
            }catch (Exception e) {
                RLog.error(TAG, "TraceReport onPayStart error.", e);
                e.printStackTrace();
            }

        }

        @Override
        public void onPayStatus(PurchaseStatus status, PayCallBackBean callBackBean) {

            iPayCallback.onPayStatus(status, callBackBean);
        }

        /**
         * Google Play code 1 becomes PAY_CANCEL and anything else PAY_FAIL, followed by onFail
         * with a prefixed reason; for example code 1 gives PAY_CANCEL then onFail(1, "pay fail!
         * failReason:..."). Events 5 and 101 follow, and a cloud log unless the code is 1.
         */
        private void failCallBackInternal(int code, String failReason, PayCallBackBean payCallBackBean) {

            if (payCallBackBean == null) {
                payCallBackBean = new PayCallBackBean(orderId,
                        params.getProductId(), "",
                        requestTime, null,
                        payLoad, null, null,
                        PurchaseStatus.PAY_FAIL);
            }

            if (iPayCallback != null) {

                if (payType == PayType.GOOGLE_PLAY && code == 1) {

                    payCallBackBean = new PayCallBackBean(orderId,
                            params.getProductId(), "",
                            requestTime, null,
                            payLoad, null, null,
                            PurchaseStatus.PAY_CANCEL);

                    iPayCallback.onPayStatus(PurchaseStatus.PAY_CANCEL, payCallBackBean);

                } else {
                    payCallBackBean = new PayCallBackBean(orderId,
                            params.getProductId(), "",
                            requestTime, null,
                            payLoad, null, null,
                            PurchaseStatus.PAY_FAIL);
                    iPayCallback.onPayStatus(PurchaseStatus.PAY_FAIL, payCallBackBean);
                }
                iPayCallback.onFail(code, ("pay fail! failReason:" + failReason), payCallBackBean);
            }
            long delay = System.currentTimeMillis() - requestTime;
            RLog.info(TAG, String.format(Locale.ENGLISH, "---PayCallbackProxy, pay onFail: requestTime = %s, delay = %s, uid = %s, orderid = %s", requestTime, delay + "", params.getUid(), orderId));
            if (iPayReporter != null) {
                reportResponse.mDelay = delay + "";
                reportResponse.mEventId = "5";
                reportResponse.mEventaliae = "支付失败";
                reportResponse.mErrCode = code + "";
                reportResponse.mErrMsg = "pay fail! failReason:" + failReason;
                iPayReporter.onPayResult(reportResponse);
                reportResponse.mEventId = "101";
                iPayReporter.onPurchaseSummaryResult(reportResponse);
            }
            if (params != null && code != 1) {//取消不上报

                String logCloud = combiCloudLogString(code, ("pay fail! failReason:" + failReason), params.toString(), "");
                CloudLogHelper.sendLog("onRequestPay", logCloud);
            }

        }



    }

    /**
     * Builds a brace-wrapped, JSON-like text with unquoted and unescaped values. For example, code
     * 2 with reason x gives {cdoe:2,errorMsg:x,request:...,respone:...}.
     */
    private String combiCloudLogString(int code, String errorMsg, String request, String respone) {
        return "{cdoe:" + code + ",errorMsg:" + errorMsg + ",request:" + request + ",respone:" + respone + "}";
    }

    /**
     * Wraps a hang-job caller's result for the 1045 reply. Success passes straight through. A -20
     * reply for a subscriptionType 0 purchase first consumes the stored purchase and then fails
     * with -20.
     */
    private class DoHangJobProxy implements IResult<String> {
        private PurchaseInfo mPurchaseInfo;
        private PayType payType;
        private IResult<String> iResult;
        private ReportPurchaseReqParams params;

        public DoHangJobProxy(ReportPurchaseReqParams params, PurchaseInfo purchaseInfo, PayType payType, IResult<String> iResult) {
            this.mPurchaseInfo = purchaseInfo;
            this.payType = payType;
            this.iResult = iResult;
            this.params = params;
        }

        @Override
        public void onSuccess(String result,  PayCallBackBean payCallBackBean) {

            iResult.onSuccess(result, payCallBackBean);
        }

        @Override
        public void onFail(int code, String failReason, PayCallBackBean payCallBackBean) {
            if (code == -20) {
                if (params != null && params.getSubscriptionType() == 0) {
                    // The consume always uses GOOGLE_PLAY and passes no result callback, so the
                    // caller learns only of the -20 failure.
                    consumeProduct(PayType.GOOGLE_PLAY, mPurchaseInfo, null);
                    iResult.onFail(code, "DoHangJobProxy, already reported! consumeOrder directly", null);
                } else {
                    iResult.onFail(code, "DoHangJobProxy, already reported!", payCallBackBean);
                }
            } else {
                iResult.onFail(code, failReason, payCallBackBean);
            }
        }
    }
}
