/*
 * A mutable holder for one ad action: an action string with an integer type, a fee URI, a package
 * name, extra action data and a numeric ad id. It is filled through setters and read back through
 * getters, and no field is checked or defaulted beyond Java's zero and null.
 */
package com.selrafen;

public final class AdAction
{
    private int actionType;
    private String action;
    private String feeUri;
    private String packageName;
    private String actionData;
    private int adId;

    public int getActionType() {
	return actionType;
    }

    public void setActionType(int actionType) {
	this.actionType = actionType;
    }

    public void setAction(String action) {
	this.action = action;
    }

    public int getAdId() {
	return adId;
    }

    public void setAdId(int adId) {
	this.adId = adId;
    }

    public void setActionData(String actionData) {
	this.actionData = actionData;
    }

    public String getAction() {
	return action;
    }

    public void setPackageName(String packageName) {
	this.packageName = packageName;
    }

    public String getActionData() {
	return actionData;
    }

    public void setFeeUri(String feeUri) {
	this.feeUri = feeUri;
    }

    public String getPackageName() {
	return packageName;
    }

    public String getFeeUri() {
	return feeUri;
    }

}
