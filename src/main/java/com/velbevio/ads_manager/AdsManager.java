/*
 * Places banner ads from several networks into seven LinearLayout slots of the host activity and
 * prepares the exit interstitial picked in AdsSettings. The constructor does all the setup in one
 * pass: it looks up the slots, adds banners according to the publish mode, and preloads the chosen
 * interstitial. Vendor callbacks, on this object or in the anonymous listener fields, set
 * isReadyShowExitInstAds and canExit. showExitInstlAds and the close callbacks read those flags to
 * decide when appExit ends the process. destroy releases what the banner SDKs and the Adwo
 * displayer hold.
 */
package com.velbevio.ads_manager;

import android.app.Activity;
import android.os.Handler;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adsmogo.adapters.AdsMogoCustomEventPlatformEnum;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.listener.AdsMogoListener;
import com.adsmogo.interstitial.AdsMogoInterstitial;
import com.adsmogo.interstitial.AdsMogoInterstitialListener;
import com.adwo.adsdk.AdDisplayer;
import com.adwo.adsdk.AdwoAdView;
import com.adwo.adsdk.ErrorCode;
import com.adwo.adsdk.FullScreenAdListener;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.InterstitialAd;
import com.velbevio.nesemu.n1.nes.R;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;
import com.tencent.exmobwin.MobWINManager;
import com.tencent.exmobwin.banner.TAdView;

import net.youmi.android.AdManager;
import net.youmi.android.spot.SpotDialogLinstener;
import net.youmi.android.spot.SpotManager;

import org.json.JSONObject;

/**
 * Serves as the listener for the Mogo banner and for the AdMob interstitial; among these callbacks
 * only onReceiveAd changes state.
 */
public class AdsManager extends Activity implements AdsMogoListener, AdListener {
	// ===========================================================
	// Constants
	// ===========================================================

	public static int ADS_HIGHT = 0;

	// ===========================================================
	// Fields
	// ===========================================================

	// 广告载体
	private LinearLayout ads_place_1_layout = null;
	/**
	 * Seven slots, looked up by id in the constructor: slot 1 holds the Mogo banner, slots 2 to 7
	 * hold the other banners or spacers, and slot 4 also hosts the Adwo full-screen ad.
	 */
	private LinearLayout ads_place_2_layout = null;
	private LinearLayout ads_place_3_layout = null;
	private LinearLayout ads_place_4_layout = null;
	private LinearLayout ads_place_5_layout = null;
	private LinearLayout ads_place_6_layout = null;
	private LinearLayout ads_place_7_layout = null;
	/**
	 * Host activity: source of the slots, context for each SDK object, and the activity that
	 * appExit finishes.
	 */
	private Activity activity = null;
	private Handler adsHandler = null;
	// 广告维护器
	private com.google.ads.AdView ads_admob_view = null;
	private AdwoAdView ads_adwo_view = null;
	private AdView ads_baidu_view = null;
	private TAdView ads_mobwin_view = null;
	private IMAdView ads_inmobi_view = null;
	private net.youmi.android.banner.AdView ads_youmi_view = null;

	/**
	 * Set by the Mogo start-ready, AdMob receive and Adwo load-complete callbacks and never
	 * cleared after construction; the Mogo and AdMob paths of showExitInstlAds exit at once while
	 * it is false.
	 */
	private boolean isReadyShowExitInstAds = false;// 退出广告是否已准备好展示
	/**
	 * Set just before exiting by the Mogo close and Adwo dismiss callbacks; only the Youmi
	 * listener reads it, and that listener exits on its second result.
	 */
	private boolean canExit = false;// 退出广告关闭后是否可以退出

	private AdsMogoLayout ads_banner_main_network_layout;
	/**
	 * At most one interstitial field is filled, by the branch matching ADS_EXIT_INTERSTITIAL, and
	 * the rest stay null; Youmi goes through SpotManager instead of a field.
	 */
	private AdsMogoInterstitial ads_full_network_layout;
	private InterstitialAd admobInterstitialAd;
	private AdDisplayer adwoInterstitialAd;


	// ===========================================================
	// Constructors
	// ===========================================================

	public AdsManager(Activity context) {//第一次创建广告的Layout版本（填满游戏模拟器的主界面）
		// Precondition: the activity's content view must already contain all seven slot ids,
		// because findViewById returns null for a missing id and the setVisibility calls below
		// would then throw.
		activity = context;
		isReadyShowExitInstAds = false;
		canExit = false;
		adsHandler = new Handler();
		ads_place_1_layout = (LinearLayout) activity.findViewById(R.id.ads_place_1_layout);
		ads_place_2_layout = (LinearLayout) activity.findViewById(R.id.ads_place_2_layout);
		ads_place_3_layout = (LinearLayout) activity.findViewById(R.id.ads_place_3_layout);
		ads_place_4_layout = (LinearLayout) activity.findViewById(R.id.ads_place_4_layout);
		ads_place_5_layout = (LinearLayout) activity.findViewById(R.id.ads_place_5_layout);
		ads_place_6_layout = (LinearLayout) activity.findViewById(R.id.ads_place_6_layout);
		ads_place_7_layout = (LinearLayout) activity.findViewById(R.id.ads_place_7_layout);
		ads_place_1_layout.setVisibility(View.VISIBLE);
		ads_place_1_layout.setEnabled(true);
		ads_place_2_layout.setVisibility(View.VISIBLE);
		ads_place_2_layout.setEnabled(true);
		ads_place_3_layout.setVisibility(View.VISIBLE);
		ads_place_3_layout.setEnabled(true);
		ads_place_4_layout.setVisibility(View.VISIBLE);
		ads_place_4_layout.setEnabled(true);
		ads_place_5_layout.setVisibility(View.VISIBLE);
		ads_place_5_layout.setEnabled(true);
		ads_place_6_layout.setVisibility(View.VISIBLE);
		ads_place_6_layout.setEnabled(true);
		ads_place_7_layout.setVisibility(View.VISIBLE);
		ads_place_7_layout.setEnabled(true);

		// 设置有米广告
		AdManager.getInstance(activity).init(AdsSettings.PUBLISH_ID_YOUMI, AdsSettings.PUBLISH_SECRET_ID_YOUMI, false);

		// 展示芒果广告
		if (AdsSettings.ADS_MOGO_TURN_ON) {
			ads_banner_main_network_layout = new AdsMogoLayout(activity, AdsSettings.PUBLISH_ID_MOGO);//first parameter must be the activity
			ads_banner_main_network_layout.setAdsMogoListener(this);// 获得广告载体容器以及错误类型的监听
			RelativeLayout loAdvertisingLayout = new RelativeLayout(activity);// 容纳容器
			// 设置广告容器的排版条件
			RelativeLayout.LayoutParams layoutParamsFF = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			// 广告条的排版条件
			RelativeLayout.LayoutParams layoutParamsWW = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The banner sits in a full-size RelativeLayout so that ALIGN_PARENT_BOTTOM can pin it
			// to the bottom of slot 1; a LinearLayout does not honour RelativeLayout rules.
			layoutParamsWW.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			loAdvertisingLayout.addView(ads_banner_main_network_layout, layoutParamsWW);
			ads_place_1_layout.addView(loAdvertisingLayout, layoutParamsFF);
			ads_place_1_layout.invalidate();
		} else if (AdsSettings.ADS_ADVIEW_TURN_ON) {
		}

		// Verify mode puts one-space TextViews into slots 2 and 3 and every enabled banner below
		// into slot 4; Release mode gives AdMob, Adwo, Baidu, MobWIN, InMobi and Youmi slots 2 to
		// 7 in that order.
		if (AdsSettings.ADS_PUBLISH_MODE == AdsSettings.AdsPublishMode.AdsVendor_Verify) {
			TextView temp_view = new TextView(activity);
			temp_view.setText(" ");
			ads_place_2_layout.addView(temp_view);
			TextView temp_view_3 = new TextView(activity);
			temp_view_3.setText(" ");
			ads_place_3_layout.addView(temp_view_3);
		}
		// 展示Admob横幅广告
		if (AdsSettings.ADS_ADMOB_TURN_ON) {
			ads_admob_view = new com.google.ads.AdView(activity, AdSize.BANNER, AdsSettings.PUBLISH_ID_ADMOB);
			if (AdsSettings.ADS_PUBLISH_MODE == AdsSettings.AdsPublishMode.AdsVendor_Verify) {
				ads_place_4_layout.addView(ads_admob_view);
			} else if (AdsSettings.ADS_PUBLISH_MODE == AdsSettings.AdsPublishMode.AdsVendor_Release) {
				ads_place_2_layout.addView(ads_admob_view);
			}
			// Only the AdMob and InMobi banners are asked to load in this constructor; the others
			// are constructed and added without a load call.
			ads_admob_view.loadAd(new AdRequest());
		}

		// 展示Adwo横幅广告
		if (AdsSettings.ADS_ADWO_TURN_ON) {
			ads_adwo_view = new AdwoAdView(activity, AdsSettings.PUBLISH_ID_ADWO, false, 60);
			if (AdsSettings.ADS_PUBLISH_MODE == AdsSettings.AdsPublishMode.AdsVendor_Verify) {
				ads_place_4_layout.addView(ads_adwo_view);
			} else if (AdsSettings.ADS_PUBLISH_MODE == AdsSettings.AdsPublishMode.AdsVendor_Release) {
				ads_place_3_layout.addView(ads_adwo_view);
			}
		}

		// 展示BAIDU横幅广告
		if (AdsSettings.ADS_BAIDU_TURN_ON) {
			ads_baidu_view = new AdView(activity, com.baidu.mobads.AdSize.Banner, null);
			// Baidu's app id and secret are set through static AdView methods after the view
			// exists; its listener handles no event.
			com.baidu.mobads.AdView.setAppSid(activity, AdsSettings.PUBLISH_APP_ID_BAIDU);
			com.baidu.mobads.AdView.setAppSec(activity, AdsSettings.PUBLISH_APP_SEC_BAIDU);
			ads_baidu_view.setListener(ads_baidu_banner_listener);
			if (AdsSettings.ADS_PUBLISH_MODE == AdsSettings.AdsPublishMode.AdsVendor_Verify) {
				ads_place_4_layout.addView(ads_baidu_view);
			} else if (AdsSettings.ADS_PUBLISH_MODE == AdsSettings.AdsPublishMode.AdsVendor_Release) {
				ads_place_4_layout.addView(ads_baidu_view);
			}
		}
		// 展示MOBWIN横幅广告
		if (AdsSettings.ADS_MOBWIN_TURN_ON) {
			ads_mobwin_view = new TAdView(activity);
			MobWINManager.init(activity, 1);
			if (AdsSettings.ADS_PUBLISH_MODE == AdsSettings.AdsPublishMode.AdsVendor_Verify) {
				ads_place_4_layout.addView(ads_mobwin_view);
			} else if (AdsSettings.ADS_PUBLISH_MODE == AdsSettings.AdsPublishMode.AdsVendor_Release) {
				ads_place_5_layout.addView(ads_mobwin_view);
			}
		}

		// 展示Inmobi横幅广告
		if (AdsSettings.ADS_INMOBI_TURN_ON) {
			// An InflateException, IllegalArgumentException or NullPointerException during InMobi
			// setup is printed and swallowed, so the constructor carries on; if it comes after the
			// view is created, ads_inmobi_view stays set but sits in no slot.
			try {
				float multiplier = activity.getResources().getDisplayMetrics().density;
				ads_inmobi_view = new IMAdView(activity, 15, AdsSettings.PUBLISH_ID_INMOBI);
				IMAdRequest request = new IMAdRequest();
				ads_inmobi_view.setIMAdRequest(request);
				ads_inmobi_view.loadNewAd(request);
				// Converts a 320 by 50 dp size to pixels, rounding to the nearest pixel: at
				// density 1.5 this gives (int) 480.5 = 480 by (int) 75.5 = 75, and at density 2 it
				// gives 640 by 100.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (320 * multiplier + 0.5f), (int) (50 * multiplier + 0.5f));
				ads_inmobi_view.setLayoutParams(params);
				if (AdsSettings.ADS_PUBLISH_MODE == AdsSettings.AdsPublishMode.AdsVendor_Verify) {
					ads_place_4_layout.addView(ads_inmobi_view);
				} else if (AdsSettings.ADS_PUBLISH_MODE == AdsSettings.AdsPublishMode.AdsVendor_Release) {
					ads_place_6_layout.addView(ads_inmobi_view);
				}
			} catch (InflateException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		// 展示有米横幅广告
		if (AdsSettings.ADS_YOUMI_TURN_ON) {
			ads_youmi_view = new net.youmi.android.banner.AdView(activity, net.youmi.android.banner.AdSize.SIZE_320x50);
			if (AdsSettings.ADS_PUBLISH_MODE == AdsSettings.AdsPublishMode.AdsVendor_Verify) {
				ads_place_4_layout.addView(ads_youmi_view);
			} else if (AdsSettings.ADS_PUBLISH_MODE == AdsSettings.AdsPublishMode.AdsVendor_Release) {
				ads_place_7_layout.addView(ads_youmi_view);
			}
		}
		// 展示mdotm横幅广告
		if (AdsSettings.ADS_MDOTM_TURN_ON) {
		}

		// 广告类型确定
		if (AdsSettings.ADS_EXIT_INTERSTITIAL != AdsSettings.AdsVendor.AdsVendor_AdView) {
			// With AdView configured, no interstitial is built here and both exit methods do
			// nothing; a vendor with no branch, such as Inmobi, builds nothing here but still
			// exits in showExitInstlAds.
			if (AdsSettings.ADS_EXIT_INTERSTITIAL == AdsSettings.AdsVendor.AdsVendor_Mogo) {
				ads_full_network_layout = new AdsMogoInterstitial(activity, AdsSettings.PUBLISH_ID_MOGO, true);// 第三个变量是是否在有网络的时候自动刷新
				ads_full_network_layout.setAdsMogoInterstitialListener(ads_mogo_full_listener);
			} else if (AdsSettings.ADS_EXIT_INTERSTITIAL == AdsSettings.AdsVendor.AdsVendor_AdMob) {
				admobInterstitialAd = new InterstitialAd(activity, AdsSettings.PUBLISH_ID_INTERSTITIAL_ADMOB);
				// This object receives the AdMob load result, and onReceiveAd marks the exit ad
				// ready only when the reported ad is this interstitial.
				admobInterstitialAd.setAdListener(this);
				admobInterstitialAd.loadAd(new AdRequest());
			} else if (AdsSettings.ADS_EXIT_INTERSTITIAL == AdsSettings.AdsVendor.AdsVendor_Adwo) {
				adwoInterstitialAd = AdDisplayer.getInstance(activity);
				// The Adwo listener preloads when an ad is received and marks it ready on
				// load-complete; showExitInstlAds and destroy check this displayer field.
				adwoInterstitialAd.initParems(AdsSettings.PUBLISH_ID_INTERSTITIAL_ADWO, false, ads_adwo_full_listener);
				adwoInterstitialAd.setDesireAdType((byte) 0);
				adwoInterstitialAd.requestFullScreenAd();
			} else if (AdsSettings.ADS_EXIT_INTERSTITIAL == AdsSettings.AdsVendor.AdsVendor_Youmi) {
				// Youmi spot ads are preloaded through SpotManager, and no field keeps a
				// reference.
				SpotManager.getInstance(activity).loadSpotAds();
			}
		}
	}

	// ===========================================================
	// Methods
	// ===========================================================
	public void refreshExitInstlAds(AdsSettings.AdsVendor adsVendor) {
		// The Mogo branch follows ADS_EXIT_INTERSTITIAL and shows the ad right away when
		// getInterstitialAdStart is true, so closing that ad runs the exit callback. The AdMob
		// branch follows the adsVendor argument and only requests a new ad. Any other combination
		// does nothing.
		if (AdsSettings.ADS_EXIT_INTERSTITIAL != AdsSettings.AdsVendor.AdsVendor_AdView) {
			if (AdsSettings.ADS_EXIT_INTERSTITIAL == AdsSettings.AdsVendor.AdsVendor_Mogo) {
				if (ads_full_network_layout.getInterstitialAdStart()) {
					ads_full_network_layout.showInterstitialAD();
				}
			} else if (adsVendor == AdsSettings.AdsVendor.AdsVendor_AdMob) {
				admobInterstitialAd.loadAd(new AdRequest());
			}
		}
	}

	public void showExitInstlAds() {
		// appExit ends the process, so each appExit call here is the last step that runs; after a
		// Mogo or Adwo ad is shown, the exit comes later from its close or dismiss callback.
		if (AdsSettings.ADS_EXIT_INTERSTITIAL != AdsSettings.AdsVendor.AdsVendor_AdView) {
			if (AdsSettings.ADS_EXIT_INTERSTITIAL == AdsSettings.AdsVendor.AdsVendor_Mogo) {
				if (!isReadyShowExitInstAds) {// 退出广告尚未就绪时直接退出
					appExit();
				}
				if (ads_full_network_layout.getInterstitialAdStart()) {
					ads_full_network_layout.showInterstitialAD();
				} else {
					appExit();
				}
			} else if (AdsSettings.ADS_EXIT_INTERSTITIAL == AdsSettings.AdsVendor.AdsVendor_AdMob) {
				if (!isReadyShowExitInstAds) {// 退出广告尚未就绪时直接退出
					appExit();
				}
				if (admobInterstitialAd.isReady()) {
					// The AdMob path exits right after show() returns, without waiting for
					// onDismissScreen, which is empty.
					admobInterstitialAd.show();
					appExit();// 展示后直接退出
				} else {
					appExit();
				}
			} else if (AdsSettings.ADS_EXIT_INTERSTITIAL == AdsSettings.AdsVendor.AdsVendor_Adwo) {
				if (adwoInterstitialAd != null) {
					// The Adwo ad is drawn over slot 4; this path checks only that a displayer
					// exists, not the ready flag.
					adwoInterstitialAd.displayFullScreenAd(ads_place_4_layout);
				} else {
					appExit();
				}
			} else if (AdsSettings.ADS_EXIT_INTERSTITIAL == AdsSettings.AdsVendor.AdsVendor_Youmi) {
				// The exit is left to the Youmi listener, which ends the app only on its second
				// show result.
				SpotManager.getInstance(activity).showSpotAds(activity, ads_youmi_full_listener);
			} else {
				// Vendors without a branch, such as None or Inmobi, exit at once.
				appExit();
			}
		}
	}

	/**
	 * finish() lets the activity close, then System.exit(0) stops the whole process, so no code
	 * after an appExit call runs.
	 */
	private void appExit() {
		activity.finish();
		System.exit(0);
	}

	/**
	 * Destroys the AdMob banner and stops the Mogo banner's thread. It calls MobWINManager.destroy
	 * whatever ADS_MOBWIN_TURN_ON says, then dismisses the Adwo displayer and nulls it so a repeat
	 * call skips it.
	 */
	public void destroy() {
		if (ads_admob_view != null) {
			ads_admob_view.destroy();
		}
		if (ads_banner_main_network_layout != null) {
			ads_banner_main_network_layout.clearThread();
		}
		if (ads_baidu_view != null) {
		}
		if (ads_adwo_view != null) {
		}
		if (ads_youmi_view != null) {
		}
		if (ads_inmobi_view != null) {
		}

		MobWINManager.destroy();

		if (adwoInterstitialAd != null) {
			adwoInterstitialAd.dismissDisplayer();
			adwoInterstitialAd = null;
		}
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================

	// 芒果self-control的代码
	AdsMogoInterstitialListener ads_mogo_full_listener = new AdsMogoInterstitialListener() {

		@Override
		public void onInterstitialClickAd(String adName) {
		}

		@Override
		public boolean onInterstitialCloseAd() {
			// Closing the Mogo ad ends the app, including when refreshExitInstlAds rather than
			// showExitInstlAds displayed it.
			canExit = true;
			appExit();
			return false;
		}

		@Override
		public int onInterstitialFailed() {
			return 15;
		}

		@Override
		public View onInterstitialGetView() {
			return null;
		}

		@Override
		public void onInterstitialReadyed(String adName) {
		}

		@Override
		public void onInterstitialRealClickAd(String adName) {
		}

		@Override
		public void onInterstitialStartReady(String adName) {
			// Ready is marked as soon as Mogo starts preparing, which lets showExitInstlAds reach
			// the show check instead of exiting.
			isReadyShowExitInstAds = true;
		}

		@Override
		public int onInterstitialSucceed(String adName) {
			return 15;
		}
	};

	// Admob self-control的代码
	public void onDismissScreen(Ad ad) {
	}

	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
	}

	public void onLeaveApplication(Ad ad) {
	}

	public void onPresentScreen(Ad ad) {
	}

	public void onReceiveAd(Ad ad) {
		// This identity check keeps any other AdMob ad reported here from marking the exit ad
		// ready; with no interstitial built, the field is null and cannot match.
		if (ad == admobInterstitialAd) {
			isReadyShowExitInstAds = true;
		}
	}

	// Adwo self-control的代码
	FullScreenAdListener ads_adwo_full_listener = new FullScreenAdListener() {

		@Override
		public void onAdDismiss() {
			// Dismissing the Adwo ad is the exit point for the Adwo path.
			canExit = true;
			appExit();
		}

		@Override
		public void onFailedToReceiveAd(ErrorCode errorCode) {
		}

		@Override
		public void onLoadAdComplete() {
			isReadyShowExitInstAds = true;
		}

		@Override
		public void onReceiveAd() {
			// Receipt only starts a preload; readiness is marked later by onLoadAdComplete.
			adwoInterstitialAd.preLoadFullScreenAd();
		}
	};

	@Override
	public Class getCustomEvemtPlatformAdapterClass(AdsMogoCustomEventPlatformEnum adsMogoCustomEventPlatformEnum) {
		return null;
	}

	/**
	 * Mogo banner events change no state.
	 */
	@Override
	public void onClickAd(String adName) {
	}

	@Override
	public boolean onCloseAd() {
		return false;
	}

	@Override
	public void onCloseMogoDialog() {
	}

	@Override
	public void onFailedReceiveAd() {
	}

	@Override
	public void onRealClickAd() {
	}

	@Override
	public void onReceiveAd(ViewGroup adView, String adName) {
	}

	@Override
	public void onRequestAd(String adName) {
	}

	/**
	 * Every Baidu banner event is ignored.
	 */
	AdViewListener ads_baidu_banner_listener = new AdViewListener() {

		@Override
		public void onAdSwitch() {
		}

		@Override
		public void onAdShow(JSONObject info) {
		}

		@Override
		public void onAdFailed(String reason) {
		}

		@Override
		public void onAdClick(JSONObject info) {
		}

		@Override
		public void onVideoStart() {
		}

		@Override
		public void onVideoFinish() {
		}

		@Override
		public void onVideoClickAd() {
		}

		@Override
		public void onVideoClickClose() {
		}

		@Override
		public void onVideoClickReplay() {
		}

		@Override
		public void onVideoError() {
		}

		@Override
		public void onAdReady(AdView ad) {
		}

	};

	SpotDialogLinstener ads_youmi_full_listener = new SpotDialogLinstener() {

		@Override
		public void onShowSuccess() {
			// canExit starts false, so the first show result, success or failure alike, only sets
			// it, and the next result, for example after a second exit request, calls appExit. If
			// a Mogo or Adwo callback has already set canExit, the first result exits.
			if (canExit) {
				appExit();
			}
			canExit = true;
		}

		@Override
		public void onShowFailed() {
			if (canExit) {
				appExit();
			}
			canExit = true;
		}
	};

}
