/*
 * Parameter bag for one ad request. The fetch threads fill it from DeviceInfo, AdConfig, the
 * location tracker and a saved position, and AdUtils.buildRequestBody turns it into the posted
 * body. The defaults stand for unknown values, and setFullScreen switches the mode used by the
 * full-screen fetch.
 */
package com.selrafen;

public final class AdRequest2
{
	private String appKey;
	private String deviceId;
	private int platform;
	private long deviceIdNumber;
	/**
	 * Zero by default, and resetState sets it back to zero.
	 */
	private byte state=0;
	private String model;
	private String osVersion;
	/**
	 * Set from DeviceInfo.operator: 0 to 2 for a matched network operator name, -1 otherwise.
	 */
	private byte operator=-1;
	/**
	 * Copied from AdConfig when the object is built, so a later change to AdConfig.sdkVersion does
	 * not affect requests already created.
	 */
	private String sdkVersion=AdConfig.sdkVersion;
	/**
	 * 1 for wifi, 2 for mobile, -1 for other or no network, as set by DeviceInfo.
	 */
	private byte networkType;
	/**
	 * -1 for none, 1 for a location fix, 2 for cell data.
	 */
	private byte locationType;
	/**
	 * When locationType is 2 on a GSM phone, these two fields hold the cell id and area code, not
	 * coordinates.
	 */
	private double latitude;
	private double longitude;
	/**
	 * -1 until set from the saved preference.
	 */
	private int lastPosition=-1;
	/**
	 * 1 is the default used by the banner fetch. setFullScreen changes it to 2.
	 */
	private byte adMode=1;

	public void resetState(){
		
		this.state = 0;
	}
	public void setFullScreen(){
		this.adMode=2;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public void setPlatform(int platform) {
		this.platform = platform;
	}
	public int getPlatform() {
		return platform;
	}
	public long getDeviceIdNumber() {
		return deviceIdNumber;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public String getAppKey() {
		return appKey;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setDeviceIdNumber(long deviceIdNumber) {
		this.deviceIdNumber = deviceIdNumber;
	}
	public String getDeviceId() {

		
		return deviceId;
	}
	public byte getState() {
		return state;
	}
	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setModel(String model) {
		this.model = model;
	}
	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}
	public void setOperator(byte operator) {
		this.operator = operator;
	}
	public void setNetworkType(byte networkType) {
		this.networkType = networkType;
	}
	public void setLocationType(byte locationType) {
		this.locationType = locationType;
	}
	public void setLastPosition(int lastPosition) {
		this.lastPosition = lastPosition;
	}
	public String getModel() {
		return model;
	}
	public String getOsVersion() {
		return osVersion;
	}
	public byte getOperator() {
		return operator;
	}
	public String getSdkVersion() {
		return sdkVersion;
	}
	public byte getNetworkType() {
		return networkType;
	}
	public byte getLocationType() {
		return locationType;
	}
	public double getLatitude() {
		return latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public int getLastPosition() {
		return lastPosition;
	}
	public byte getAdMode() {
		return adMode;
	}
}
