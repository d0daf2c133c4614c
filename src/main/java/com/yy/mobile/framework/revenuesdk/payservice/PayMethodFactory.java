/*
 * Maps each pay type to a channel class name and creates that class by reflection on first use,
 * caching the instance so later calls return the same object. valueOf is synchronized, so
 * concurrent first calls for one type create a single instance.
 */
package com.yy.mobile.framework.revenuesdk.payservice;

import com.yy.mobile.framework.revenuesdk.baseapi.log.RLog;
import com.yy.mobile.framework.revenuesdk.payapi.PayType;
import com.yy.mobile.framework.revenuesdk.payapi.payservice.IPayMethod;

import java.util.EnumMap;
import java.util.Map;

/**
 * Finds each pay channel by class name, since the channel modules are not compiled against the
 * core, and keeps one instance per pay type.
 */
public class PayMethodFactory {
    private static final String TAG = "PayMethodFactory";
    /**
     * valueOf needs an entry here. For a pay type without one, Class.forName receives null and
     * throws NullPointerException, which is not caught.
     */
    private static final Map<PayType, String> CLASS_NAMES = new EnumMap<>(PayType.class);
    private static final Map<PayType, IPayMethod> PAY_METHODS = new EnumMap<>(PayType.class);

    static {
        CLASS_NAMES.put(PayType.GOOGLE_PLAY, "com.yy.mobile.framework.revenuesdk.paymethod.GooglePlayPayMethod");
        CLASS_NAMES.put(PayType.WECHAT_PAY, "com.yy.mobile.framework.revenuesdk.paymethod.WechatPayMethod");
        CLASS_NAMES.put(PayType.PAYTM_PAY, "com.yy.mobile.framework.revenuesdk.paymethod.PaytmPayMethod");
    }

    /**
     * The channel of the pay type, or null when its module is not on the class path.
     */
    public static synchronized IPayMethod valueOf(PayType payType) {
        IPayMethod payMethod = PAY_METHODS.get(payType);
        if (payMethod == null) {
            try {
                payMethod = (IPayMethod) Class.forName(CLASS_NAMES.get(payType)).newInstance();
                PAY_METHODS.put(payType, payMethod);
            } catch (ReflectiveOperationException e) {
                RLog.error(TAG, "no pay method for %s: %s", payType, e);
            }
        }
        return payMethod;
    }
}
