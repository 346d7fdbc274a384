/*
 * Response wrapper carrying one Category as data; data stays null until set.
 */
package com.calmevel.zilihj.responseentity;

import com.calmevel.zilihj.net.BaseResponse;

public class CategoryResponse extends BaseResponse {
    public Category data;
}
