/*
 * Reads and writes the markdown on/off flag through SharedPreferenceUtil under the key
 * mark_down_status, with false when unset.
 */
package com.calmevel.zilihj.model.markdown;

import com.calmevel.zilihj.util.SharedPreferenceUtil;

public class MarkDownUtil {
	
	private static boolean markDownOpened = true;
	
	public static boolean getMarkDownStatus() {
		return SharedPreferenceUtil.getInstance().getBoolean("mark_down_status",false);
	}
	
	public static void setMarkDownStatus(boolean status) {
		SharedPreferenceUtil.getInstance().putBoolean("mark_down_status", status);
	}
	
}
