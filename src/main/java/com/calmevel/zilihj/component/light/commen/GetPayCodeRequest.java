/*
 * Builds a reward payment from the current user to an article's author and returns the server's
 * payment credential to a GetPayCodeListener. The payer id is read from shared preferences, with
 * an empty string if none is stored. The payee, article id and amount come from the caller, and
 * origin is always sent as 1.
 */
package com.calmevel.zilihj.component.light.commen;

import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.JsonParser;
import com.calmevel.zilihj.responseentity.ObjectResponse;
import com.calmevel.zilihj.util.SharedPreferenceUtil;

/**
 * 支付凭证
 */

public class GetPayCodeRequest extends BaseRequest<GetPayCodeListener, ObjectResponse>{

    public GetPayCodeRequest(GetPayCodeListener mainObject, String articleUser, String articleId, int payType, int amount) {
        super(mainObject);
        putParam("userId", SharedPreferenceUtil.getInstance().getString("customerId", ""));
        putParam("touserId", articleUser);
        // 11 selects Alipay, anything else WeChat
        putParam("channel", payType == 11 ? "alipay" : "wx");
        putParam("amount", amount);
        putParam("payId", articleId);
        putParam("origin", "1");
    }

    @Override
    protected void onSuccess(ObjectResponse response) {
        // response.data is turned back into a JSON string with the shared Gson instance, so the
        // listener receives the credential as raw JSON, not as a parsed object.
        String json = JsonParser.GSON.toJson(response.data);
        getMainObject().onGetPayCodeSuccess(json);
    }

    @Override
    protected void onError(String failureMessage) {
        // The network failure text is replaced by this fixed message.
        getMainObject().onGetPayCodeError("获取支付凭证失败，请稍后再试");
    }

    @Override
    protected void onCodeError(ObjectResponse response) {
        getMainObject().onGetPayCodeError(response.desc);
    }

    @Override
    protected Class<ObjectResponse> getClazz() {
        return ObjectResponse.class;
    }

    @Override
    protected String getUrl() {
        return "/zi/pingpay/reward";
    }
}
