/*
 * Callback for the withdrawal check. It receives either the response together with the requested
 * amount, or an error message.
 */
package com.calmevel.zilihj.component.light.commen;

import com.calmevel.zilihj.net.BaseResponse;

public interface WithDrawCheckListener {
    void onCheckSuccess(BaseResponse response,int amount);

    void onCheckError(String msg);
}
