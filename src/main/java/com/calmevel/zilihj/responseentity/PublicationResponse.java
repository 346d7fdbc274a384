/*
 * Response whose data is one PublicationEntity, null until it is set.
 */
package com.calmevel.zilihj.responseentity;

import com.calmevel.zilihj.net.BaseResponse;

public class PublicationResponse extends BaseResponse {

    public PublicationEntity data;
}
