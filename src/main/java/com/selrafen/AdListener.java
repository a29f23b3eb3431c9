/*
 * Callback interface for ad clicks; the meaning of type is set by whichever code calls it.
 */
package com.selrafen;

public interface AdListener
{
	void OnClickAd(int type);
}
