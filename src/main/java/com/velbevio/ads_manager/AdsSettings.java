/*
 * Holds the public static switches and publisher ids that AdsManager and AdsManagerTopBanner read.
 * The banner flags and the publish mode are read once, in the AdsManager constructor or in
 * showTopLayerAds. ADS_EXIT_INTERSTITIAL is read again each time an exit method runs, but the
 * matching interstitial is only created in the constructor.
 */
package com.velbevio.ads_manager;

public class AdsSettings {
	// 广告使用
    //广告模式选择
    public static AdsPublishMode ADS_PUBLISH_MODE = AdsPublishMode.AdsVendor_Release;
	/**
	 * AdsManager tests Mogo before AdView for slot 1, while AdsManagerTopBanner needs AdView off
	 * as well as Mogo on.
	 */
	public static boolean ADS_MOGO_TURN_ON = true;
	public static boolean ADS_ADVIEW_TURN_ON = false;
	public static boolean ADS_ADMOB_TURN_ON = true;
	public static boolean ADS_ADWO_TURN_ON = true;
	public static boolean ADS_BAIDU_TURN_ON = true;
	public static boolean ADS_YOUMI_TURN_ON = true;
	public static boolean ADS_MOBWIN_TURN_ON = true;
	public static boolean ADS_INMOBI_TURN_ON = true;
	public static boolean ADS_MDOTM_TURN_ON = true;
	public static boolean ADS_MM_TURN_ON = true;
	public static boolean ADS_VPON_TURN_ON = true;
	public static boolean ADS_DOMOB_TURN_ON = true;
	public static boolean ADS_SMARTMAD_TURN_ON = true;

	// // PublishId
	public static String PUBLISH_ID_ADVIEW = "YOUR_ADVIEW_PUBLISH_ID";

	// mogo
	public static String PUBLISH_ID_MOGO = "YOUR_MOGO_PUBLISH_ID";

	// admob
	public static String PUBLISH_ID_ADMOB = "YOUR_ADMOB_PUBLISH_ID";

	// VPON
	public static String PUBLISH_ID_VPON = "";

	// baidu
	public static String PUBLISH_APP_ID_BAIDU = "YOUR_BAIDU_APP_ID";
	public static String PUBLISH_APP_SEC_BAIDU = "YOUR_BAIDU_APP_ID";

	// adwo
	public static String PUBLISH_ID_ADWO = "YOUR_ADWO_PUBLISH_ID";

	// domob
	public static String PUBLISH_ID_DOMOB = "YOUR_DOMOB_PUBLISH_ID";
	public static String PUBLISH_SPACE_ID_DOMOB = "YOUR_DOMOB_SPACE_ID";

	// smartmad
	public static String PUBLISH_ID_SMARTMAD = "YOUR_SMARTMAD_PUBLISH_ID";
	public static String PUBLISH_SPACE_ID_SMARTMAD = "YOUR_SMARTMAD_SPACE_ID";

	// youmi
	public static String PUBLISH_ID_YOUMI = "YOUR_YOUMI_PUBLISH_ID";
	public static String PUBLISH_SECRET_ID_YOUMI = "YOUR_YOUMI_SECRET";

	// inmobi
	public static String PUBLISH_ID_INMOBI = "(WRONG KEY SIZE !!!)";

	// mobwin
	public static String PUBLISH_ID_MOBWIN = "YOUR_MOBWIN_PUBLISH_ID";

	// MM
	public static String PUBLISH_API_ID_MM = "";

	// mdotm
	public static String PUBLISH_APP_KEY_MDOTM = "YOUR_MDOTM_APP_KEY";

	// 退出时展示的广告不同PublishId设置
	public static AdsVendor ADS_EXIT_INTERSTITIAL = AdsVendor.AdsVendor_Mogo;
	/**
	 * These ids are read only when ADS_EXIT_INTERSTITIAL picks AdMob or Adwo respectively.
	 */
	public static String PUBLISH_ID_INTERSTITIAL_ADMOB = "YOUR_ADMOB_INTERSTITIAL_ID";
	public static String PUBLISH_ID_INTERSTITIAL_ADWO = "YOUR_ADWO_PUBLISH_ID";

	/**
	 * AdsVendor_AdView turns both exit-ad methods into no-ops; values without a branch in
	 * AdsManager, like None or Inmobi, make showExitInstlAds exit straight away.
	 */
	public enum AdsVendor {
		// 广告网络枚举
		AdsVendor_None,// 没有广告可显示
		AdsVendor_AdView,// 惊奇广告
		AdsVendor_Mogo,// 芒果广告
		AdsVendor_AdMob,
		AdsVendor_Adwo,
		AdsVendor_Inmobi,
		AdsVendor_Baidu,
		AdsVendor_Mobwin,
		AdsVendor_Youmi,
		AdsVendor_MM,
		AdsVendor_Vpon,
		AdsVendor_Domob,
		AdsVendor_Smartmad
	}
	/**
	 * Verify stacks every banner in slot 4 and fills slots 2 and 3 with spacers; Release spreads
	 * the banners one per slot from 2 to 7.
	 */
	public enum AdsPublishMode {
		// 广告模式枚举
		AdsVendor_Verify,
		AdsVendor_Release,
	}
}
