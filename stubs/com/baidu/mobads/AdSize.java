// Stand-in for the Baidu Mobads SDK's ad size.
package com.baidu.mobads;

public enum AdSize {
	Banner
}
