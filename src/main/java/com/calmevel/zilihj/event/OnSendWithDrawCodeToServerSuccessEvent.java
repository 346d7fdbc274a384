/*
 * Event carrying the GetWithDrawCodeResponse received after a withdraw code is sent to the server
 * successfully.
 */
package com.calmevel.zilihj.event;

import com.calmevel.zilihj.responseentity.GetWithDrawCodeResponse;

public class OnSendWithDrawCodeToServerSuccessEvent {
    public GetWithDrawCodeResponse code;

    public OnSendWithDrawCodeToServerSuccessEvent(GetWithDrawCodeResponse code) {
        this.code = code;
    }
}
