/*
 * Blocking HTTP POST helpers built on the Apache client that Android bundles. Each call makes a
 * new client with a 30 s connect and 60 s read timeout. A 200 reply is read fully into memory
 * before the connection manager is shut down. Any other status, or any exception, is reported
 * through AdUtils.reportError and gives null, which the fetch threads treat as failure. One
 * variant also reports to a callback.
 */
package com.selrafen;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public final class HttpHelper
{
	private static String tag="net";
	/**
	 * vars must already be a form-encoded string. It is sent as UTF-8, and with null vars the POST
	 * has no body.
	 */
	public static InputStream PostData(String url, String vars) {
		InputStream instream=null;
		AdUtils.logDebug(tag,"PostData(String url,String vars) ");
		AdUtils.logDebug(tag,"PostData(String url,String vars) "+"-- the url is:"+url);
		HttpParams httpParameters = new BasicHttpParams();
		// Values are in milliseconds: 30 s to connect, 60 s of socket inactivity.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		HttpConnectionParams.setSoTimeout(httpParameters, 60000);
		try {
			HttpClient httpclient = new DefaultHttpClient(httpParameters);

			HttpPost httppost = new HttpPost(url);
			if (vars != null) {
				StringEntity myEntity = new StringEntity(vars, HTTP.UTF_8);
				httppost.setEntity(myEntity);
				httppost.setHeader(HTTP.CONTENT_TYPE, "application/x-www-form-urlencoded");
			}
			HttpResponse response = httpclient.execute(httppost);
			int code=response.getStatusLine().getStatusCode();
			AdUtils.logDebug(tag,"PostData(String url,String vars) "+" StatusCode :"+code);
			// The returned stream is an in-memory copy, so callers need no network cleanup.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				// read before the connection manager is shut down, which closes the socket
				instream = new ByteArrayInputStream(EntityUtils.toByteArray(entity));
				httpclient.getConnectionManager().shutdown();
				AdUtils.logDebug(tag,"PostData(String url,String vars) "+" -- request success !!!!");
			} else {

				// The status code is reported as text, and null is returned.
				httpclient.getConnectionManager().shutdown();
				AdUtils.reportError(String.valueOf(response.getStatusLine().getStatusCode()));
			}
		} catch (Exception e) {
			// The exception message may be null, and it is still passed to reportError.
			AdUtils.logError(tag,"PostData(String url,String vars) "+"-- request is error !!!!!");
			e.printStackTrace();
			AdUtils.reportError(e.getMessage());
		}

		return instream;
	}
	
	/**
	 * Returns false when there is no active network or it isn't connected.
	 */
	public static boolean isNetworkConnected(Context context) {
 		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
 				.getSystemService(Context.CONNECTIVITY_SERVICE);
 		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
 		// roaming and non-roaming connections both count as connected
 		return mNetworkInfo != null && mNetworkInfo.isConnected()
 				? mNetworkInfo.isRoaming() ? true : true : false;
	}
	/**
	 * Same post as PostData(String, String). On a 200 reply it also reads four values from data
	 * and passes them to listener.onResult. data must be non-null whenever listener is non-null.
	 */
	public static InputStream PostDataWithListener(String url, String vars,Map data,AdCallback listener) {
		
		AdUtils.logDebug(tag,"PostData(String url,Map vars,PostDataListener listener) ");
		AdUtils.logDebug(tag,"PostData(String url,Map vars,PostDataListener listener) "+" -- the url is:"+url);
		InputStream instream = null;
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		HttpConnectionParams.setSoTimeout(httpParameters, 60000);
		try {
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpPost httppost = new HttpPost(url);
			if (vars != null) {
				StringEntity myEntity = new StringEntity(vars, HTTP.UTF_8);
				httppost.setEntity(myEntity);
				httppost.setHeader(HTTP.CONTENT_TYPE, "application/x-www-form-urlencoded");
			}
			HttpResponse response = httpclient.execute(httppost);
			// For a non-200 status, neither onResult nor onComplete is called.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				AdUtils.logDebug(tag,"PostData(String url,Map vars,PostDataListener listener) " +" -- request success !!!!");
				HttpEntity entity = response.getEntity();
				instream = new ByteArrayInputStream(EntityUtils.toByteArray(entity));
				httpclient.getConnectionManager().shutdown();
				if(listener!=null){
				// Each value is cast to String. A missing key passes null, while a value of
				// another type throws and goes to the catch below.
				String pkgName=(String)data.get("pkgName");
				String adid=(String)data.get("adid");
				String downloadUri=(String)data.get("downloaduri");
				String mid=(String)data.get("mid");
				listener.onResult(pkgName, mid, adid, downloadUri);		
				}
			} else {
				httpclient.getConnectionManager().shutdown();
				AdUtils.reportError(String.valueOf(response.getStatusLine().getStatusCode()));
			}
		} catch (Exception e) {
			// An exception after the body was read still returns the filled stream, with
			// onComplete called in place of onResult.
			AdUtils.logError(tag,"request error !!!!!");
			e.printStackTrace();
			AdUtils.reportError(e.getMessage());
			if(listener!=null)
				listener.onComplete();
		}
		return instream;
	}

	/**
	 * Sends the map as URL-encoded form pairs in UTF-8. Keys and values must be Strings, or the
	 * casts throw and null is returned. With null vars the POST has no body.
	 */
	public static InputStream PostData(String url, Map vars) {
		AdUtils.logDebug(tag,"PostData(String url,Map vars) ");
		AdUtils.logDebug(tag,"PostData(String url,Map vars) "+" -- the url is:"+url);
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		HttpConnectionParams.setSoTimeout(httpParameters, 60000);
		InputStream instream = null;

		try {
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpPost httppost = new HttpPost(url);
			Iterator keys;
			String key;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if (vars != null) {
				keys=vars.keySet().iterator();
				while(keys.hasNext()){
					// The iteration order of the map decides the order of the form pairs.
					key=(String)keys.next();
					params.add(new BasicNameValuePair(key, (String)vars.get(key)));
					// the "key" parameter is kept out of the log
					if(!key.trim().equals("key")){
					Log.i("adsdk", key+" | "+vars.get(key));
					}
				}
				long time=System.currentTimeMillis();
                Date curDate = new Date(time);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");  
                Log.i("adsdk", "rq:"+formatter.format(curDate));
				// Built only inside the vars check, so a null map sends no entity.
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
						params, HTTP.UTF_8);
				httppost.setEntity(entity);

			}
			HttpResponse response = httpclient.execute(httppost);
			AdUtils.logInfo(tag,"PostData(String url,Map vars) "+" -- request StatusCode : "+response.getStatusLine().getStatusCode());
			// The same 200-only rule as the other helpers: any other status gives null.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				AdUtils.logInfo(tag,"PostData(String url,Map vars) "+" -- request success !!!!");
				HttpEntity entity = response.getEntity();
				instream = new ByteArrayInputStream(EntityUtils.toByteArray(entity));
				httpclient.getConnectionManager().shutdown();
			} else {
				httpclient.getConnectionManager().shutdown();
				AdUtils.reportError(String.valueOf(response.getStatusLine().getStatusCode()));
				instream = null;
			}
		} catch (Exception e) {
			AdUtils.logError(tag,"request error !!!!!");
			e.printStackTrace();
			AdUtils.reportError(e.getMessage());
		}
		return instream;
	}
}
