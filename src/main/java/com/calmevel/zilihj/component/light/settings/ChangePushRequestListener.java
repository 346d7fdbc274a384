package com.calmevel.zilihj.component.light.settings;

/**
 * Result of ChangePushRequest. The error carries the server's desc or the network message.
 */
public interface ChangePushRequestListener {

    void onChangePushSuccess();

    void onChangePushError(String message);
}
