/*
 * Request that reports device and app details to the device endpoint: push switch, model, brand,
 * OS release, app version and code, and the stored customer and device ids. Ids not yet stored are
 * sent as empty strings, and the push flag defaults to "1" when the switch was never saved. Both
 * error paths are ignored.
 */
package com.calmevel.zilihj.component.light.commen;

import android.os.Build;

import com.calmevel.zilihj.component.light.settings.ChangePushRequest;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.BaseResponse;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.util.LogUtil;
import com.calmevel.zilihj.util.SharedPreferenceUtil;
import com.calmevel.zilihj.util.Utils;

public class UploadUserPhoneInfoRequest extends BaseRequest<Object, BaseResponse> {

    public UploadUserPhoneInfoRequest(Object mainObject) {
        super(mainObject);
        // The stored boolean is sent as "1" or "0".
        putParam("push", SharedPreferenceUtil.getInstance().getBoolean("switch_status", true) ? "1" : "0");
        putParam("deviceVersion", Build.MODEL);
        putParam("buildVersion", Utils.getAppVersionCode() + "");
        putParam("deviceType", "android");
        putParam("customerId", SharedPreferenceUtil.getInstance().getString("customerId", ""));
        putParam("systemVersion", Build.VERSION.RELEASE);
        putParam("deviceId", SharedPreferenceUtil.getInstance().getString("deviceID", ""));
        putParam("appVersion", Utils.getAppVersion());
        putParam("phoneModel", Build.BRAND);
    }

    @Override
    protected void onSuccess(BaseResponse response) {
        LogUtil.e("UPL_SUCCESS");
        // Only on the first successful upload, the first-enter flag is cleared and a push-setting
        // request with true is posted, so later uploads skip it.
        if (SharedPreferenceUtil.getInstance().getBoolean("is_first_enter", true)) {
            SharedPreferenceUtil.getInstance().putBoolean("is_first_enter", false);
            HttpUtils.getInstance().post(new ChangePushRequest(null, true));
        }
    }

    @Override
    protected void onError(String alert) {

    }

    @Override
    protected void onCodeError(BaseResponse response) {

    }

    @Override
    protected Class<BaseResponse> getClazz() {
        return BaseResponse.class;
    }

    @Override
    public String getUrl() {
        return "/zi/user/device";
    }

}
