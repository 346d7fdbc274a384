package com.calmevel.zilihj.net;

/**
 * Every answer carries code (0 = ok, above 0 = error) and desc, the message for an error.
 */
public class BaseResponse {
    public int code;
    public String desc;
}
