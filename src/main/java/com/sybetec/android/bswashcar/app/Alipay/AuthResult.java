/*
 * Splits an Alipay auth response into its fields. The constructor copies resultStatus, result and
 * memo from the raw map. It then walks the &-separated key=value pairs of result and keeps
 * result_code, auth_code and alipay_open_id. Callers read the status and code through the getters,
 * and toString lists every field for logging.
 */
package com.sybetec.android.bswashcar.app.Alipay;

import java.util.Map;

/**
 * 支付宝授权结果：result 形如 success=true&result_code=200&auth_code=..&alipay_open_id=..
 */
public class AuthResult {
    private String resultStatus;
    private String result;
    private String memo;
    private String resultCode;
    private String authCode;
    private String alipayOpenId;

    /**
     * @param removeBrackets 去掉值两边的引号
     */
    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
        // Without a result string, the three parsed fields stay null while the copied ones are
        // kept.
        if (result == null) {
            return;
        }
        for (String pair : result.split("&")) {
            // A pair without '=' is skipped. Only the first '=' splits, so a value may itself hold
            // '=': auth_code=a=b gives a=b.
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String value = pair.substring(eq + 1);
            // Only a value longer than one character and quoted at both ends is unquoted, so "abc"
            // becomes abc, while a lone " is kept as is.
            if (removeBrackets && value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            // Unknown keys fall to default and are dropped, and a repeated key keeps its last
            // value.
            switch (pair.substring(0, eq)) {
                case "result_code":
                    resultCode = value;
                    break;
                case "auth_code":
                    authCode = value;
                    break;
                case "alipay_open_id":
                    alipayOpenId = value;
                    break;
                default:
                    break;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    @Override
    public String toString() {
        return "authCode={" + authCode + "}; resultStatus={" + resultStatus + "}; memo={" + memo + "}; result={" + result
                + "}; resultCode={" + resultCode + "}; alipayOpenId={" + alipayOpenId + "}";
    }
}
