// Stand-in for Huawei HMS 2 push's HuaweiPush: PUSH_API for the client builder and HuaweiPushApi,
// whose getToken answers with an empty TokenResult.
package com.huawei.hms.support.api.push;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

public class HuaweiPush {
    public static final Object PUSH_API = "HuaweiPush.API";
    public static final PushApi HuaweiPushApi = new PushApi();

    public static class PushApi {
        public PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            return new PendingResult<>(new TokenResult());
        }
    }
}
