package com.calmevel.zilihj.net;

/**
 * The base every request of the app extends. T is the owner, K the response type; IBaseRequest
 * reads K from the second type argument of the subclass.
 */
public abstract class BaseRequest<T, K extends BaseResponse> extends IBaseRequest<T, K> {

    public BaseRequest(T mainObject) {
        super(mainObject);
    }
}
