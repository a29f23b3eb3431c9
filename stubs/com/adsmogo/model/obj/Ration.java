// Stand-in for the AdsMogo SDK's ration: one ad network entry of the mediation configuration.
package com.adsmogo.model.obj;

public class Ration {
	/** Simple class name of the adapter in com.adsmogo.adapters.sdk, e.g. "WiyunAdapter". */
	public String type;
	public String name;
	/** The network's key, in the form its adapter parses. */
	public String key;
	public boolean testmodel;
	/** Ad types served, as a bit mask: 2 banner, 128 full-screen. */
	public int adtype;

	public Ration() {
	}

	public Ration(String type, String name, String key, int adtype) {
		this.type = type;
		this.name = name;
		this.key = key;
		this.adtype = adtype;
	}
}
