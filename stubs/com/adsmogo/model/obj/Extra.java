// Stand-in for the AdsMogo SDK's per-app extra settings: the text ad colours, hex without '#'.
package com.adsmogo.model.obj;

public class Extra {
	public String bgColor = "FFFFFF";
	public String textColor = "000000";
}
