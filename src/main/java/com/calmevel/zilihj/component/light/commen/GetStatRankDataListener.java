/*
 * Receives either a parsed StatRankDataResponse or an error message for a ranking request.
 */
package com.calmevel.zilihj.component.light.commen;

import com.calmevel.zilihj.responseentity.StatRankDataResponse;

public interface GetStatRankDataListener {
    public void onGetStatRankSuccess(StatRankDataResponse response);
    public void onGetStatRankError(String errorMsg);
}
