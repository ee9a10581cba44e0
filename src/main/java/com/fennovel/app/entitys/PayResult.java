/*
 * Splits the raw result on semicolons and keeps the text between the braces of the resultStatus
 * piece. Empty input, or no such piece, leaves the status null.
 */
package com.fennovel.app.entitys;

import android.text.TextUtils;

/**
 * The Alipay result string, "resultStatus={9000};memo={...};result={...}"; only its status is read.
 */
public class PayResult {

    private String resultStatus;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String resultParam : rawResult.split(";")) {
            String prefix = "resultStatus={";
            if (resultParam.startsWith(prefix) && resultParam.endsWith("}")) {
                // With "resultStatus={9000}" this skips the 14-character prefix and the closing
                // brace, leaving "9000".
                resultStatus = resultParam.substring(prefix.length(), resultParam.length() - 1);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
