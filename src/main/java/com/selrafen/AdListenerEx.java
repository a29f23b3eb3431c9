/*
 * Callbacks that AdUtils.reportAdId and AdUtils.reportError post to the main thread.
 */
package com.selrafen;

public interface AdListenerEx
{
	void OnAcceptAd(int status);

	void OnConnectFailed(String error);
}
