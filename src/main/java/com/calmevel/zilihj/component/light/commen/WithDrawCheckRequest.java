/*
 * Posts a withdrawal check to the ping_transfer check endpoint and reports the outcome to a
 * WithDrawCheckListener. The constructor's amount is sent as a parameter and is also kept so the
 * success callback can hand it back.
 */
package com.calmevel.zilihj.component.light.commen;

import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.BaseResponse;
import com.calmevel.zilihj.util.Utils;

public class WithDrawCheckRequest extends BaseRequest<WithDrawCheckListener, BaseResponse> {

    //提现金额，请求成功后回传给监听者
    private int amount = 0;

    public WithDrawCheckRequest(WithDrawCheckListener obj,String openId, String unionId, int amount) {
        super(obj);
        this.amount = amount;
        // super(obj) runs first, so this reads the customerId already stored in the base params
        // and sends it again as userId.
        putParam("userId",getParams().get("customerId"));
        putParam( "transferAccount", openId);
        putParam( "wechatUnionId",unionId);
        putParam("amount",amount);
        putParam("channel", "wx_pub");
        putParam("cardNum", "");
        putParam("personalName", "");
        putParam("builderNum", Utils.getAppVersion());
    }

    @Override
    protected void onSuccess(BaseResponse response) {
        getMainObject().onCheckSuccess(response,amount);
    }

    @Override
    protected void onError(String desc) {
        // Transport errors show a fixed retry message and drop desc. Code errors, by contrast,
        // pass the server's desc through.
        getMainObject().onCheckError("网络异常，请稍后再试");
    }

    @Override
    protected void onCodeError(BaseResponse response) {
        getMainObject().onCheckError(response.desc);
    }

    @Override
    protected Class<BaseResponse> getClazz() {
        return BaseResponse.class;
    }

    @Override
    protected String getUrl() {
        return "/zi/ping_transfer/check";
    }
}
