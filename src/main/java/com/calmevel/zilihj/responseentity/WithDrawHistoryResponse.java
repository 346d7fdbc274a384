/*
 * Holds a list of withdrawal records under data.rows. No paging fields are declared.
 */
package com.calmevel.zilihj.responseentity;

import com.calmevel.zilihj.net.BaseResponse;

import java.io.Serializable;
import java.util.ArrayList;

public class WithDrawHistoryResponse extends BaseResponse implements Serializable{

    public Content data;

    public static class Content {

        public ArrayList<WithDrawInfo> rows;

    }
}
