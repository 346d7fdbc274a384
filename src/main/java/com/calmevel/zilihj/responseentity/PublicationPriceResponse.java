/*
 * Response whose data is a list of Data entries, each holding one int price.
 */
package com.calmevel.zilihj.responseentity;

import com.calmevel.zilihj.net.BaseResponse;

import java.util.ArrayList;

public class PublicationPriceResponse extends BaseResponse {

    public ArrayList<Data> data;

    public static class Data {
        public int price;
    }
}
