/*
 * Reads the serving cell and any neighboring cells from the TelephonyManager and turns each into a
 * CellIdInfo record tagged "gsm" or "cdma". The network type picks the branch: GPRS, EDGE and HSPA
 * read a GsmCellLocation, while CDMA, 1xRTT and EVDO 0/A read a CdmaCellLocation. When a list is
 * built, the serving cell goes in first and the neighbors follow in the order the telephony
 * service reports them. In every other case the method returns null, not an empty list.
 */
package com.huawei.juad.android.util;

import android.content.Context;
import android.os.Build;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import com.huawei.juad.android.data.CellIdInfo;

import java.util.ArrayList;
import java.util.List;

public class CellIdInfoUtil {
	
	public static ArrayList<CellIdInfo> getCellIdInfoList(Context context){
		ArrayList<CellIdInfo> cellIdList = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			String networkOperator = telephonyManager.getNetworkOperator();
			Log.i("CellIdInfoUtil", "networkOperator = " + networkOperator);
			// A null, blank or literal "null" operator string leaves nothing to parse the MCC and
			// MNC from, so the method stops early with null.
			if(networkOperator == null || "".equals(networkOperator.trim())||"null".equalsIgnoreCase(networkOperator.trim()))
				return null;
			
			// The operator string starts with the three-digit MCC, followed by the MNC, so "46000"
			// gives mcc "460" and mnc "00". A string shorter than five characters throws here, and
			// the catch below turns the result into null.
			String mobileCountryCode = telephonyManager.getNetworkOperator().substring(0,3);
			String mobileNetworkCode = telephonyManager.getNetworkOperator().substring(3,5);
			//NetWork的类型
			int netType = telephonyManager.getNetworkType();
			//Phone的类型
			int phoneType = telephonyManager.getPhoneType();
			Log.i("CellIdInfoUtil", "netType, phoneType = " + netType +"," + phoneType + ", Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
			// Any network type outside the two lists matches neither branch, so cellIdList stays
			// null and null is returned.
			if(netType == TelephonyManager.NETWORK_TYPE_GPRS 
					|| netType == TelephonyManager.NETWORK_TYPE_EDGE
					|| netType == TelephonyManager.NETWORK_TYPE_HSPA){
				
				//GSM 3GPP
				GsmCellLocation gcl = (GsmCellLocation) telephonyManager.getCellLocation();
				// A null location leaves the list unbuilt and the result null. A location that is
				// not GSM has already thrown in the cast above, and the catch handles it.
				if(gcl != null){
					CellIdInfo gsmCellIdinfo = null;
					cellIdList = new ArrayList<CellIdInfo>();
					int cellId = gcl.getCid();
					int lac = gcl.getLac();
					gsmCellIdinfo = new CellIdInfo();
					gsmCellIdinfo.cellId = cellId;
					// Integer.valueOf parses the digit strings, so "00" becomes 0. Any non-digit
					// text throws into the catch.
					gsmCellIdinfo.mcc = Integer.valueOf(mobileCountryCode);
					gsmCellIdinfo.mnc = Integer.valueOf(mobileNetworkCode);
					gsmCellIdinfo.lac = lac;
					gsmCellIdinfo.radioType = "gsm";
					cellIdList.add(gsmCellIdinfo);
					
					//get the GSM neighboring cell id info
					List<NeighboringCellInfo> gsmInfoList = telephonyManager.getNeighboringCellInfo();
					// Neighbors reuse the serving cell's MCC and MNC. Only their cell id and LAC
					// come from each NeighboringCellInfo.
					if(gsmInfoList != null && gsmInfoList.size() > 0){
						int len = gsmInfoList.size();
						for(int i=0 ; i<len; i++)
						{
							CellIdInfo info = new CellIdInfo();
							info.cellId = gsmInfoList.get(i).getCid();
							info.lac = gsmInfoList.get(i).getLac();
							info.mcc = Integer.valueOf(mobileCountryCode);
							info.mnc = Integer.valueOf(mobileNetworkCode);
							info.radioType = "gsm"; 
							cellIdList.add(info);
						}
					}
				}
				
			}else if(netType == TelephonyManager.NETWORK_TYPE_CDMA
					 || netType == TelephonyManager.NETWORK_TYPE_1xRTT
					 || netType == TelephonyManager.NETWORK_TYPE_EVDO_0
					 || netType == TelephonyManager.NETWORK_TYPE_EVDO_A){ // TelephonyManager.NETWORK_TYPE_1xRTT CDMA1.x 
				
				//CDMA 3GPP2
				CdmaCellLocation ccl = (CdmaCellLocation) telephonyManager.getCellLocation();
				if(ccl != null){
					CellIdInfo cdmaCellIdinfo = null;
					cellIdList = new ArrayList<CellIdInfo>();
					int sid = ccl.getSystemId();
					int nid = ccl.getNetworkId();
					int bid = ccl.getBaseStationId();
					cdmaCellIdinfo = new CellIdInfo();
					// The CDMA fields are mapped onto the GSM-style record: the base station id
					// fills cellId, the system id fills mnc and the network id fills lac.
					cdmaCellIdinfo.cellId = bid;
					cdmaCellIdinfo.mcc = Integer.valueOf(mobileCountryCode);
					cdmaCellIdinfo.mnc = sid;
					cdmaCellIdinfo.lac = nid;
					cdmaCellIdinfo.radioType = "cdma";
					cellIdList.add(cdmaCellIdinfo);
					
					//get the CDMA neighboring cell id info
					List<NeighboringCellInfo> cdmaInfoList = telephonyManager.getNeighboringCellInfo();
					if(cdmaInfoList != null && cdmaInfoList.size() > 0){
						int len = cdmaInfoList.size();
						for(int i=0 ; i<len; i++)
						{
							CellIdInfo info = new CellIdInfo();
							info.cellId = cdmaInfoList.get(i).getCid();
							info.lac = cdmaInfoList.get(i).getLac();
							info.mcc = Integer.valueOf(mobileCountryCode);
							// Neighbors keep the serving cell's system id as mnc, but take cellId
							// and lac from getCid and getLac of each NeighboringCellInfo.
							info.mnc = sid;
							info.radioType = "cdma"; 
							cellIdList.add(info);
						}
					}
						
				}
			}	
			
			
		} catch (Exception e) {
			// Any failure, even after the list was partly filled, discards the partial list so the
			// caller gets null.
			cellIdList = null;
			e.printStackTrace();			
		}
		
		return cellIdList;
	}
	
}
