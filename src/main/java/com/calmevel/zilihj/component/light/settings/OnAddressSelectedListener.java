/*
 * Receives the province and city picked in an address selector.
 */
package com.calmevel.zilihj.component.light.settings;

public interface OnAddressSelectedListener {
	void onAddressSelected(String province, String city);
}
