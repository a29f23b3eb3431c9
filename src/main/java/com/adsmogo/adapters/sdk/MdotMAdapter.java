/*
 * Puts an MdotMView banner into the AdsMogo mediation flow. handle() resolves the config
 * interface, activity and config center through weak references, starts the timer, sets the
 * publisher id and mediation name and version on the static MdotMManager, then creates the view
 * with this adapter as listener and applies colors from the current config's Extra. Only ad type 2
 * is supported. Success and failure callbacks detach the listener and go through sendResult, as do
 * the timeout and setup errors.
 */
package com.adsmogo.adapters.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.Extra;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.L;
import com.mdotm.android.ads.MdotMManager;
import com.mdotm.android.ads.MdotMView;

import java.lang.ref.WeakReference;

public class MdotMAdapter extends AdsMogoAdapter implements MdotMView.MdotMActionListener {
	
	private Activity activity;
	private MdotMView mdotmView;
	private AdsMogoConfigInterface adsMogoConfigInterface;
	private AdsMogoConfigCenter configCenter;

	public MdotMAdapter(AdsMogoConfigInterface adsMogoConfigInterface, Ration ration) {
		super(adsMogoConfigInterface,ration);
	}
	
	@Override
	public void handle() {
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
						startTimer();
						if (configCenter.getAdType() == 2) {
							try{
								// An IllegalArgumentException from this static setup is reported
								// as failure and handle returns before any view is created.
								MdotMManager.setPublisherId(getRation().key);
								MdotMManager.setMediationLayerName("AdsMOGO SDK");
								MdotMManager.setMediationLayerVersion(303);
							}catch (IllegalArgumentException e) {
								sendResult(false, mdotmView);
								return;
							}

							try{
								mdotmView=new MdotMView(activity, this);
								mdotmView.setListener(this);
								Extra extra = configCenter.adsMogoConfigDataList.getCurConfigData().getExtra();
								// The stored colors carry no leading '#'; for example bgColor
								// "FFFFFF" becomes "#FFFFFF" and parses to opaque white, while a
								// malformed value throws and is caught below.
								int bg = Color.parseColor("#" + extra.bgColor);
								int fg = Color.parseColor("#" + extra.textColor);
								mdotmView.setBackgroundColor(bg);
								mdotmView.setTextColor(fg);
							}catch (Exception e) {
								sendResult(false, mdotmView);

								L.e("AdsMOGO SDK", "mdotM err "+e);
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
	public void adRequestCompletedSuccessfully(MdotMView view) {
		L.d("AdsMOGO SDK", "MdotM success");
		// Detaches the listener before reporting, for both success and failure.
		view.setListener(null);
		if (!activity.isFinishing()) {
			sendResult(true, view);
		}
	}

	@Override
	public void adRequestFailed(MdotMView view) {
		L.d("AdsMOGO SDK", "MdotM failure");	
		view.setListener(null);
		if (!activity.isFinishing()) {
			// Failure reports the field mdotmView, while success reports the view passed to the
			// callback.
			sendResult(false, mdotmView);
		}
	}

	@Override
	public void finish() {
		adsMogoCoreListener = null;
		L.d("AdsMOGO SDK", "MdotM Finished");
	}
	
	@Override
	public Ration click() {
		return getRation();
	}

	private void sendResult(boolean isSucceed, ViewGroup adView) {
		shoutdownTimer();
		if (activity!=null&&!activity.isFinishing()&&adsMogoCoreListener!=null) {
			if (!isSucceed) {
				adsMogoCoreListener.requestAdFail(adView);
			}else{
				// Passes the fixed values 12, -2 and -2 along with the view on success.
				adsMogoCoreListener.requestAdSuccess(adView,12,-2,-2);
			}
			adsMogoCoreListener=null;
		}
	}
	
	@Override 
	public void requestTimeOut() { 
		// The base class timeout handling runs before the failure is reported.
		super.requestTimeOut();
		L.e("AdsMOGO SDK", "MdotM time out");
		sendResult(false, mdotmView);
	}

}
