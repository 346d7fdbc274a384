/*
 * Response holding a rank list of StatRankItem entries, one level down inside data.
 */
package com.calmevel.zilihj.responseentity;

import com.calmevel.zilihj.net.BaseResponse;

import java.util.ArrayList;

public class StatRankDataResponse extends BaseResponse {

    public Content data;

    public static class Content {
        public ArrayList<StatRankItem> rank;
    }
}
