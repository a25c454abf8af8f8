// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app.PayTask), written from its caller in this
// project (ui/activity/OpenVipActivity, ui/activity/RechargeActivity). Billing is not rebuilt: every
// payment answers unpaid; only a test's own call to setAnswerForTest may set another answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Takes an order string and answers the result map that model/PayResult reads ("resultStatus",
 * "result", "memo"). Unpaid is "6001", the status of a payment the user did not finish.
 */
public class PayTask {
    private static volatile String answer;

    public PayTask(Activity activity) {
    }

    /** Called off the main thread, as the real one; nothing is paid. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        // Without a test answer this always gives 6001 (unpaid), unlike the Alipay SDK, which runs
        // the payment and reports its real status.
        String status = answer == null ? "6001" : answer;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "9000".equals(status) ? orderInfo : "");
        result.put("memo", "9000".equals(status) ? "" : "未支付");
        return result;
    }

    /** For tests only: the status the next payments answer; null makes them unpaid again. */
    public static void setAnswerForTest(String resultStatus) {
        answer = resultStatus;
    }
}
