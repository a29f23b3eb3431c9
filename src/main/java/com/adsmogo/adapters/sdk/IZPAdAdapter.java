/*
 * Puts an IZPView banner into the AdsMogo mediation flow. handle() reaches the config interface,
 * activity and config center through weak references, starts the request timer, wraps the view in
 * a centered RelativeLayout for the host and starts the ad exchange. The IZPDelegate callbacks for
 * receive and error, the timeout and any setup exception all go through sendResult. sendResult
 * stops the timer and notifies the core listener, then clears it so later results in the same
 * cycle are dropped. finish() stops the exchange and drops the listener.
 */
package com.adsmogo.adapters.sdk;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoScreenCalc;
import com.adsmogo.util.L;
import com.izp.views.IZPDelegate;
import com.izp.views.IZPView;

import java.lang.ref.WeakReference;

public class IZPAdAdapter extends AdsMogoAdapter implements IZPDelegate {

	private Activity activity;
	private IZPView adView;
	private double density;
	/**
	 * Banner size in pixels, set in handle from a 320 by 50 slot scaled by the screen density.
	 */
	private int px320;
	private int px50;
	private AdsMogoConfigInterface adsMogoConfigInterface;
	private AdsMogoConfigCenter configCenter;

	public IZPAdAdapter(AdsMogoConfigInterface adsMogoConfigInterface, Ration ration) {
		super(adsMogoConfigInterface,ration);
	}

	@Override
	public void handle() {
		// The base class holds the config interface weakly; if it is gone, handle returns without
		// starting the timer or reporting anything.
		adsMogoConfigInterface = adsMogoConfigInterfaceReference.get();
		if (adsMogoConfigInterface!=null)
		{
			WeakReference<Activity> reference= adsMogoConfigInterface.getActivityReference();
			if(reference!=null)
			{
				activity=reference.get();
				if (activity!=null) {
					configCenter=adsMogoConfigInterface.getAdsMogoConfigCenter();
					if (configCenter!=null)
					{
						// The timer starts before the type check, so the unsupported-type branch
						// also goes through sendResult, which shuts it down.
						startTimer();
						// Only ad type 2 is built here; every other type logs and reports failure
						// with a null view.
						if (configCenter.getAdType() == 2) {
							density=AdsMogoScreenCalc.getDensity(activity);
							px50=AdsMogoScreenCalc.convertToScreenPixels(50, density);
							px320=AdsMogoScreenCalc.convertToScreenPixels(320, density);
							try{
								adView = new IZPView(activity);
								adView.isDev = getRation().testmodel; // 是否是测试模式
								adView.productID = getRation().key;
								if(configCenter.getAdType()== 2){
									adView.adType = "1";
								}  else if(configCenter.getAdType()== 128) {
									adView.adType = "2";
								}
								// The delegate must be set before startAdExchange so the SDK
								// callbacks reach this adapter.
								adView.delegate = this;
								RelativeLayout relativeLayout=new RelativeLayout(activity);
								RelativeLayout.LayoutParams params=null;
								if(configCenter.getAdType()== 2){
									params=new RelativeLayout.LayoutParams(px320,px50);
									params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
								} else if(configCenter.getAdType()== 128) {
									params=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
									params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
								}
								relativeLayout.addView(adView,params);
								// The wrapper layout, not the IZP view itself, is what the host
								// container receives.
								adsMogoConfigInterface.addMogoView(relativeLayout, params);
								adView.startAdExchange();
							}catch (Exception e) {
								// adView may still be null here if the IZPView constructor was
								// what threw.
								sendResult(false, adView);
							}
						}
						else {
							L.e("AdsMOGO SDK", "nonsupport type");
							sendResult(false, null);
						}
					}
				}
			}
		}


	}




	@Override
	public void didStopFullScreenAd(IZPView view) {
		System.out.println("用户停止贴片广告,在显示全屏贴片广告的时候，当用户点击了跳过按钮时候，调用此方法。此时广告请求已经停止");
	}

	@Override
	public void errorReport(IZPView view, int code, String error) {
		L.d("AdsMOGO SDK", "IZP failed");

		L.d("AdsMOGO SDK", "code:"+code);
		L.d("AdsMOGO SDK", "errorMsg:"+error);

		System.out.println("IZP failed");
		System.out.println("code:"+code);
		System.out.println("errorMsg:"+error);
		// Detaches this adapter as the view's delegate before the failure is reported.
		view.delegate=null;
		// activity is dereferenced directly, which relies on handle having set it before the
		// exchange started.
		if (!activity.isFinishing()) {
			sendResult(false, adView);
		}
	}

	@Override
	public boolean shouldRequestFreshAd(IZPView view) {
		System.out.println("是否请求一条广告,默认是请求一条广告，如果返回是fasle 则不请求广告，SDK会定时调用该函数");
		// Always true, so the SDK is never told to skip a request.
		return true;
	}

	@Override
	public boolean shouldShowFreshAd(IZPView view) {
		System.out.println("是否显示请求到的广告,默认是显示，如果返回是fasle 则不显示，SDK会定时调用该函数");
		return true;
	}

	@Override
	public void willLeaveApplication(IZPView view) {
		System.out.println("用户点击广告后将切换到浏览器");
	}

	@Override
	public void finish() {
		L.d("AdsMOGO SDK", "IZP finished");
		if (adView != null) {
			adView.stopAdExchange();
		}
		// With the listener cleared, any later sendResult call only stops the timer and notifies
		// no one.
		adsMogoCoreListener = null;
	}
	@Override
	public void didShowFreshAd(IZPView view) {
		System.out.println("广告成功显示");
	}

	@Override
	public void didReceiveFreshAd(IZPView view, int count) {
		System.out.println("成功请求到一则广告,count代表请求到第几条广告，从1开始，累加计数"+count);
		L.d("AdsMOGO SDK", "IZP success");
		adView.delegate=null;
		if (!activity.isFinishing()) {
			sendResult(true, view);
		}
	}

	@Override
	public Ration click() {
		return getRation();
	}

	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "IZP time out");
		sendResult(false, adView);
	}

	/**
	 * Always stops the timer, but notifies only when the activity is alive and a listener is still
	 * set; clearing it afterward makes a second success, error or timeout report nothing.
	 */
	private void sendResult(boolean isSucceed, ViewGroup adView) {
		shoutdownTimer();
		if (activity!=null&&!activity.isFinishing()&&adsMogoCoreListener!=null) {
			if (!isSucceed) {
				adsMogoCoreListener.requestAdFail(adView);
			}else{
				// The fixed value 40 is passed along with the view on every success from this
				// adapter.
				adsMogoCoreListener.requestAdSuccess(adView, 40);
			}
			adsMogoCoreListener=null;
		}
	}


}
