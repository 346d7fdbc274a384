/*
 * Response whose data is a list of Dynamic records placed directly under data, with no paging
 * fields.
 */
package com.calmevel.zilihj.responseentity;

import com.calmevel.zilihj.database.Dynamic;
import com.calmevel.zilihj.net.BaseResponse;

import java.util.ArrayList;

public class DynamicResponse extends BaseResponse {

    public ArrayList<Dynamic> data;
}
