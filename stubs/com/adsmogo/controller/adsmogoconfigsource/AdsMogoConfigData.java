// Stand-in for the AdsMogo SDK's current configuration data.
package com.adsmogo.controller.adsmogoconfigsource;

import com.adsmogo.model.obj.Extra;

public class AdsMogoConfigData {
	private final Extra extra = new Extra();

	public Extra getExtra() {
		return extra;
	}
}
