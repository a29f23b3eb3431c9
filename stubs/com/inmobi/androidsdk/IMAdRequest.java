// Stand-in for the InMobi SDK's ad request: carries nothing, no network.
package com.inmobi.androidsdk;

public class IMAdRequest {
}
