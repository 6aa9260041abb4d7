/*
 * Pulls the resultStatus, result and memo values out of a raw payment string with one regex. A key
 * that is absent stays null, and all three stay null when the string is null.
 */
package com.mirafen.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付结果，解析形如 resultStatus={9000};memo={...};result={...} 的字符串（各段顺序不限）
 */
public class PayResult {

    /**
     * key={value}，value 到下一个 ";key={" 或字符串末尾为止，所以 value 中可以含有 ; 和 }
     */
    private static final Pattern PARAM = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|;?$)", Pattern.DOTALL);

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        Matcher matcher = PARAM.matcher(rawResult);
        // Keys other than these three are skipped, and a repeated key keeps its last value.
        while (matcher.find()) {
            String key = matcher.group(1);
            // Example: "resultStatus={9000};memo={a;b}};result={x}" gives memo "a;b}", because the
            // first "}" is followed by "}" and not by ";result={".
            String value = matcher.group(2);
            if ("resultStatus".equals(key)) {
                resultStatus = value;
            } else if ("result".equals(key)) {
                result = value;
            } else if ("memo".equals(key)) {
                memo = value;
            }
        }
    }

    /**
     * 9000 支付成功，8000 结果确认中，其他为失败
     */
    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
