// Stand-in for the AdMob SDK's ad type handed to AdListener: a plain marker, no network.
package com.google.ads;

public interface Ad {
}
