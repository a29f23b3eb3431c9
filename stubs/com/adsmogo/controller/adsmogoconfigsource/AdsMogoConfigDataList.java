// Stand-in for the AdsMogo SDK's list of configuration data: one entry here.
package com.adsmogo.controller.adsmogoconfigsource;

public class AdsMogoConfigDataList {
	private final AdsMogoConfigData curConfigData = new AdsMogoConfigData();

	public AdsMogoConfigData getCurConfigData() {
		return curConfigData;
	}
}
