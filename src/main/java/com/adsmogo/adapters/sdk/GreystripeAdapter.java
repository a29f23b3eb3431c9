/*
 * Loads Greystripe banner and full-screen ads and reports each outcome to the AdsMogo core
 * listeners. handle() walks the config interface, then the activity, then the config center,
 * stopping silently if any is missing. It then starts a timeout and creates a banner view (type 2)
 * or a full-screen ad (type 128), with this object registered as the Greystripe listener. Banners
 * report through sendResult when the fetch completes. A full-screen ad first reports readiness via
 * sendReadyed, then reports its result when showInterstitialAd displays it. Dismissal goes to
 * sendCloseed, and requestTimeOut reports failure if no callback arrives first.
 */
package com.adsmogo.adapters.sdk;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.interstitial.AdsMogoInterstitialCore;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoScreenCalc;
import com.adsmogo.util.L;
import com.greystripe.sdk.GSAd;
import com.greystripe.sdk.GSAdErrorCode;
import com.greystripe.sdk.GSAdListener;
import com.greystripe.sdk.GSFullscreenAd;
import com.greystripe.sdk.GSMobileBannerAdView;

import java.lang.ref.WeakReference;

public class GreystripeAdapter extends AdsMogoAdapter implements
		GSAdListener {
	private AdsMogoConfigInterface adsMogoConfigInterface;
	private Activity activity;
	private AdsMogoConfigCenter configCenter;
	private GSMobileBannerAdView adView;// 横幅对象
	private GSFullscreenAd fullscreen;// 全屏对象
	/**
	 * Kept so handle() can pass ration.key as the Greystripe ad identifier to both ad
	 * constructors.
	 */
	private Ration ration;// 广告对象

	public GreystripeAdapter(AdsMogoConfigInterface adsMogoConfigInterface,
			Ration ration) {
		super(adsMogoConfigInterface, ration);
		this.ration = ration;
	}

	@Override
	public void handle() {
		adsMogoConfigInterface = adsMogoConfigInterfaceReference.get();// 获取配置信息接口
		if (adsMogoConfigInterface == null) {// 判断配置信息接口是否为空
			return;
		}
		WeakReference<Activity> weakReferenceActivity = adsMogoConfigInterface
				.getActivityReference();
		if (weakReferenceActivity == null) {
			return;
		}
		activity = weakReferenceActivity.get();
		if (activity == null) {// 判断activity实例是否为空
			return;
		}
		configCenter = adsMogoConfigInterface.getAdsMogoConfigCenter();// 获取AdsMOGO配置信息
		if (configCenter == null) {
			return;
		}
		// A finishing activity stops the timer and returns without reporting any result.
		if (activity.isFinishing()) {// 判断activity是否可用
			shoutdownTimer();
			return;
		}
		try {
			if (configCenter.getAdType() == 2) {// 判断广告类型为普通类型
				startTimer();
				L.v("AdsMOGO SDK", "GETINFO_PHONE_BANNER_AD");
				adView = new GSMobileBannerAdView(activity, ration.key);// 初始化横幅对象
				adView.addListener(this);// 添加广告监听器
				adView.refresh();// 获取横幅广告
			} else if (configCenter.getAdType() == 128) {// 判断广告类型为全屏类型
				// If the full-screen timer cannot start, the plain timer is used instead, so a
				// timeout still fires.
				try {
					startFullTimer();
				} catch (Exception e) {
					startTimer();
				}
				L.v("AdsMOGO SDK", "GETINFO_FULLSCREEN_AD");
				fullscreen = new GSFullscreenAd(activity, ration.key);
				fullscreen.addListener(this);
				fullscreen.fetch();
			} else {
				L.e("AdsMOGO SDK", "nonsupport type");
				sendResult(false,null);
			}
		} catch (IllegalArgumentException e) {//捕获IllegalArgumentException 可能会抛出的异常
			L.e("AdsMOGO SDK","Greystripe err:" + e);
			if(configCenter.getAdType() == 2){
				sendResult(false,adView);
			} else if(configCenter.getAdType() == 128){
				sendResult(false,null);
			}
		}
	}

	@Override
	public void onAdClickthrough(GSAd ad) {// 横幅或全屏广告被点击时调用
		addClickCount();
	}

	@Override
	public void onAdDismissal(GSAd ad) {// 全屏广告消失回调
		L.i("AdsMOGO SDK", "Greystripe onAdDismissal");
		sendCloseed();
	}

	@Override
	public void onFailedToFetchAd(GSAd ad, GSAdErrorCode error) {// 横幅或全屏广告加载失败调用
		L.e("AdsMOGO SDK", "Greystripe Show AD failure:" + error);
		if (ad instanceof GSMobileBannerAdView && adView != null) {// 如果广告是横幅，并且横幅对象不为空
			sendResult(false,adView);
		}
		// This check runs separately from the banner check, so whichever object matches the ad
		// reports its failure.
		if (ad instanceof GSFullscreenAd && fullscreen != null) {// 如果广告是全屏，并且全屏对象不为空
			sendResult(false,null);
		}
	}

	@Override
	public void onFetchedAd(GSAd ad) {// 横幅或全屏广告加载成功回调
		L.d("AdsMOGO SDK", "Greystripe Show AD Success");
		if (activity != null && !activity.isFinishing()) {// 判断activity是否可用
			if (configCenter.getAdType() == 2) {// 判断广告类型是否为横幅
				if (ad instanceof GSMobileBannerAdView && adView != null) { // 如果广告是横幅，并且横幅对象不为空
					sendResult(true,adView);
				}
			} else if (configCenter.getAdType() == 128){
				sendReadyed();
			}
		}
	}

	@Override
	public void finish() {
		if (activity != null) {
			activity = null;
		}
		if (adView != null) {// 如果横幅对象不为空
			adView = null;
		}
		if (fullscreen != null) {// 如果全屏对象不为空
			fullscreen = null;
		}
		// Once the listener is cleared, later sendResult calls report nothing.
		if (adsMogoCoreListener != null) {
			adsMogoCoreListener = null;
		}
		L.d("AdsMOGO SDK", "Greystripe Finished");
	}

	@Override
	public Ration click() {
		return getRation();
	}

	/**
	 * 发送广告获取结果
	 * 
	 * @param result
	 *            获取的结果，true 或false
	 */
	private void sendResult(boolean result,ViewGroup view) {
		shoutdownTimer();
		if(activity != null){ 
			// -3 is the size passed for full-screen results; banners instead get 320 by 48
			// converted with the activity's density.
			int netWidth = -3;// 默认为-3
			int netHeight = -3;
			if(configCenter.getAdType() == 2){
				netWidth = AdsMogoScreenCalc.convertToScreenPixels(320, AdsMogoScreenCalc.getDensity(activity));
				netHeight = AdsMogoScreenCalc.convertToScreenPixels(48, AdsMogoScreenCalc.getDensity(activity));
			}
			if (!activity.isFinishing()) {// activity可用
				if (adsMogoCoreListener != null) {// 广告核心侦听器不为空
					if (!result) {// 判断广告获取结果是否为假
						adsMogoCoreListener.requestAdFail(view);// 广告请求失败
					} else {
						adsMogoCoreListener.requestAdSuccess(view,7,netWidth,netHeight);// 广告请求成功
					}
					// Clearing the listener makes the result one-shot, so a late callback or
					// timeout after a result is dropped.
					adsMogoCoreListener = null;
				}
			}
		}
	}

	/**
	 * 增加广告点击计数
	 */
	public void addClickCount() {
		// Only full-screen clicks are counted with the interstitial core; banner clicks change
		// nothing here.
		if (configCenter != null
				&& configCenter.getAdType() == 128) {// 如果广告类型为全屏时
			AdsMogoInterstitialCore adsMogoCore = adsMogoInterstitialCoreReference
					.get();// 获取MOGO核心接口
			if (adsMogoCore != null) {
				adsMogoCore.countClick(getRation());
			}
		}
	}

	@Override
	public void requestTimeOut() {
		super.requestTimeOut();
		L.e("AdsMOGO SDK", "Greystripe Time out");
		sendResult(false,adView);
	}

	@Override
	public void showInterstitialAd() {
		super.showInterstitialAd();
		L.d("AdsMOGO SDK", "Greystripe FullScreenAd success");
		if(activity != null && !activity.isFinishing()) {
			// Success is reported right after display() is requested; an ad that is not ready
			// reports failure instead.
			if (fullscreen.isAdReady()) {// 如果全屏广告已经获取
				fullscreen.display();// 显示广告
				sendResult(true,null);
			} else {
				sendResult(false,null);
			}
		}
	}
	
	private void sendReadyed() {
		shoutdownTimer();
		if(activity != null && !activity.isFinishing()){ 
			setReadyed(true);
			if(adsMogoReadyCoreListener != null) {
				// A name that is blank after trimming is replaced by the fixed fallback label.
				String name = getRation().name.trim();
				adsMogoReadyCoreListener.onReadyed(TextUtils.isEmpty(name) ? "补余" : name);
			}
			adsMogoReadyCoreListener = null;
		}
	}

	private void sendCloseed() {
		shoutdownTimer();
		// Fires the close listener at most once, because the listener is cleared afterwards.
		if(activity != null && !activity.isFinishing()){ 
			if(adsMogoInterstitialCloseedListener != null) {
				adsMogoInterstitialCloseedListener.onInterstitialCloseed();
			}
			adsMogoInterstitialCloseedListener = null;
		}
	}
}
