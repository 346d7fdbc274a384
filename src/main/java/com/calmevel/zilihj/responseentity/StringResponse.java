/*
 * Response whose data is a plain list of strings, null until set.
 */
package com.calmevel.zilihj.responseentity;

import com.calmevel.zilihj.net.BaseResponse;

import java.util.ArrayList;

public class StringResponse extends BaseResponse {
    public ArrayList<String> data;
}
