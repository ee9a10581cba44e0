// Stand-in for Huawei HMS push's TokenResult: the answer to a token request (no token here).
package com.huawei.hms.support.api.push;

public class TokenResult {
}
