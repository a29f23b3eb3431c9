// Stand-in for the Greystripe SDK's ad type (banner or full-screen); no network.
package com.greystripe.sdk;

public interface GSAd {
}
