/*
 * Response whose data is a single Template, null until it is set.
 */
package com.calmevel.zilihj.responseentity;

import com.calmevel.zilihj.net.BaseResponse;

public class ExchangeTemplateResponse extends BaseResponse {
    public Template data;
}
