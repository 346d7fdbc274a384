/*
 * Posts one status parameter to /zi/settings/push through BaseRequest and routes the outcome:
 * success goes to onChangePushSuccess, while a failed call and a server error code both go to
 * onChangePushError, so callers handle every failure in one place.
 */
package com.calmevel.zilihj.component.light.settings;

import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.BaseResponse;

/**
 * Turns push on or off on the server. The listener may be null, in which case no result is
 * reported.
 */
public class ChangePushRequest extends BaseRequest<ChangePushRequestListener, BaseResponse> {

    public ChangePushRequest(ChangePushRequestListener listener, boolean status) {
        super(listener);
        putParam("status", status);
    }

    @Override
    protected void onSuccess(BaseResponse response) {
        if (getMainObject() != null) {
            getMainObject().onChangePushSuccess();
        }
    }

    @Override
    protected void onError(String message) {
        if (getMainObject() != null) {
            getMainObject().onChangePushError(message);
        }
    }

    @Override
    protected void onCodeError(BaseResponse response) {
        // A reply with an error code passes its desc rather than a network message.
        if (getMainObject() != null) {
            getMainObject().onChangePushError(response.desc);
        }
    }

    @Override
    protected Class<BaseResponse> getClazz() {
        return BaseResponse.class;
    }

    @Override
    protected String getUrl() {
        return "/zi/settings/push";
    }
}
