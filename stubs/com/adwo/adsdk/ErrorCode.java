// Stand-in for the Adwo SDK's error code handed to FullScreenAdListener.
package com.adwo.adsdk;

public class ErrorCode {
}
