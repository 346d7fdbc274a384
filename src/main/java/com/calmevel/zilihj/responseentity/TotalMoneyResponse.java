/*
 * Holds an account money summary under data: several amounts, a currency code and a description.
 */
package com.calmevel.zilihj.responseentity;

import com.calmevel.zilihj.net.BaseResponse;

public class TotalMoneyResponse extends BaseResponse{


    /**
     * data : {"totalMoney":0,"remainMoney":0,"payMoney":0,"gotMoney":0,"desc":"ddd","currency":"CNY","checkMoney":0}
     */

    public Content data;

    public static class Content {
        /**
         * totalMoney : 0
         * remainMoney : 0
         * payMoney : 0
         * gotMoney : 0
         * desc : ddd
         * currency : CNY
         * checkMoney : 0
         */

        public int totalMoney;
        /**
         * The amounts are plain ints, so only whole numbers fit. No unit is stated; the sample
         * currency is CNY.
         */
        public int remainMoney;
        public int payMoney;
        public int gotMoney;
        public String desc;
        public String currency;
        public int checkMoney;
    }

}
