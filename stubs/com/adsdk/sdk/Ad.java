// Stand-in for the MobFox (adsdk) SDK's ad.
package com.adsdk.sdk;

public class Ad {
}
