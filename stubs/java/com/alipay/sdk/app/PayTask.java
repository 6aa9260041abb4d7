// Stand-in for the Alipay SDK's PayTask (billing): nothing is paid; pay answers "6001" (the user
// left without paying) unless a test set another status with setTestResult. The answer has the
// form resultStatus={..};memo={..};result={..}.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static final String UNPAID = "6001";
    private static volatile String testResultStatus = UNPAID;

    /**
     * The activity is ignored here; the real PayTask uses it to show the Alipay payment screen.
     */
    public PayTask(Activity activity) {
    }

    /** For tests only: the status later pay calls answer, e.g. "9000" for paid; null restores "6001". */
    public static void setTestResult(String resultStatus) {
        testResultStatus = resultStatus == null ? UNPAID : resultStatus;
    }

    public String pay(String orderInfo) {
        String status = testResultStatus;
        String memo;
        String result;
        if ("9000".equals(status)) {
            memo = "";
            result = orderInfo == null ? "" : orderInfo;
        } else if (UNPAID.equals(status)) {
            memo = "用户中途取消";
            result = "";
        } else {
            memo = "";
            result = "";
        }
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }
}
