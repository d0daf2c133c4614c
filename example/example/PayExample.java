/*
 * Runs the pay service end to end inside a JVM test. It builds a live activity on Robolectric and
 * registers a package with its package manager. It then wires one RevenueServer in two directions:
 * it is passed into the service, and setReceiver hands the service back to it. After that it
 * queries the products, pays for one, feeds in the channel's answer and reads the balance. Each
 * step ends with idle(), so the callbacks that were posted to the main looper print before the
 * next step begins.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean;
import com.yy.mobile.framework.revenuesdk.baseapi.PurchaseStatus;
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback;
import com.yy.mobile.framework.revenuesdk.payapi.PayType;
import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.MyBalanceResult;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.ProductListResult;
import com.yy.mobile.framework.revenuesdk.payapi.request.ChargeCurrencyReqParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.QueryCurrencyReqParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.RequestParams;
import com.yy.mobile.framework.revenuesdk.payservice.AppPayServiceImpl;
import com.yy.mobile.framework.revenuesdk.server.RevenueServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The library as an app uses it, on Robolectric as the Android host and the revenue server
 * stand-in as the transport: a product list, a WeChat payment and the balance it raised.
 * Run it with: mvn -B -q test -Dtest=PayExample
 */
@RunWith(RobolectricTestRunner.class)
public class PayExample {
    /**
     * One uid for every request, so the product query, the payment and the balance query all refer
     * to the same user.
     */
    private static final long UID = 10001;

    @Test
    public void run() {
        // setup() moves the activity through its lifecycle to resumed, so the payment gets a live
        // Activity rather than one that was only constructed.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo wechatApp = new PackageInfo();
        wechatApp.packageName = "com.tencent.mm";
        // installPackage on the shadowed package manager makes this activity's package manager
        // report the package as installed.
        shadowOf(activity.getPackageManager()).installPackage(wechatApp);

        RevenueServer transport = new RevenueServer();
        // The transport goes in as a constructor argument. The last argument is a two-argument
        // lambda that prints each event it receives together with its fields.
        AppPayServiceImpl payService = new AppPayServiceImpl(1, 0, "CN", "1.0.0", "revenue", "default",
                false, true, transport, (event, fields) -> System.out.println("report " + event + " " + fields));
        // The transport gets its receiver before the first request is sent, so there is already
        // someone to hand the answer to.
        transport.setReceiver(payService);

        payService.queryProductList(request(new QueryCurrencyReqParams()), "shop", new Printer<ProductListResult>() {
            @Override
            public void onSuccess(ProductListResult result, PayCallBackBean bean) {
                for (ProductInfo product : result.getProductInfoList()) {
                    System.out.println("product " + product.productId + " costs " + product.srcAmount);
                }
            }
        });
        // Runs the main looper's queued tasks. Without this, callbacks posted to the main thread
        // would wait and the output would lag behind the steps.
        idle();

        // A product built by hand, with id coins_60 and srcAmount 0.99, rather than one taken from
        // the list query above.
        ProductInfo coins = new ProductInfo();
        coins.productId = "coins_60";
        coins.srcAmount = 0.99;
        payService.payWithProductInfo(activity, request(new ChargeCurrencyReqParams()), coins, PayType.WECHAT_PAY,
                "shop", new Printer<String>() {
                    @Override
                    public void onSuccess(String result, PayCallBackBean bean) {
                        System.out.println("payment of " + bean.productId + " for order " + bean.orderId + ": " + result);
                    }
                });
        idle();
        // The WeChat app answers the payment: 0 is paid.
        payService.onWxPayResult(0, "paid");
        // Lets the work triggered by the channel result finish before the balance is read.
        idle();

        payService.queryMyBalance(request(new QueryCurrencyReqParams()), new Printer<MyBalanceResult>() {
            @Override
            public void onSuccess(MyBalanceResult result, PayCallBackBean bean) {
                System.out.println("balance " + result.getBalances());
            }
        });
        idle();
    }

    /**
     * Fills the same appId, uid, token and currency type into any RequestParams subtype. It
     * returns the object as T, so, for example, a ChargeCurrencyReqParams comes back still typed
     * as one.
     */
    private static <T extends RequestParams> T request(T params) {
        params.setAppId(1);
        params.setUid(UID);
        params.setToken("login-token");
        params.setCurrencyType(1);
        return params;
    }

    /**
     * Drains only the tasks that are due now; postDelayed work scheduled later would need the
     * clock advanced.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A shared callback base that prints failures, the pay start and each status, so every use
     * only has to supply onSuccess.
     */
    private abstract static class Printer<T> implements IPayCallback<T> {
        @Override
        public void onFail(int code, String failReason, PayCallBackBean bean) {
            System.out.println("failed " + code + ": " + failReason);
        }

        @Override
        public void onPayStart() {
            System.out.println("pay page opened");
        }

        @Override
        public void onPayStatus(PurchaseStatus status, PayCallBackBean bean) {
            System.out.println("status " + status);
        }
    }
}
