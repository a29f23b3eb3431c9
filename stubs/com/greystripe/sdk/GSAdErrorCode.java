// Stand-in for the Greystripe SDK's error codes.
package com.greystripe.sdk;

public enum GSAdErrorCode {
	NO_AD, NETWORK_ERROR
}
