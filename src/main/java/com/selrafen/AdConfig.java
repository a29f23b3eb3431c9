package com.selrafen;

public final class AdConfig
{
	protected static String sdkVersion="2.3.0.0";
	protected static float widthPixels;
	protected static float heightPixels;
	protected static float screenWidth=640;
	protected static float dpi=96;
	protected static String appKey="";
	protected static int platform=-1;
	protected static String channel="";
	protected static boolean testMode=false;
	protected static int orientation=0;
	protected static int densityDpi;

}
