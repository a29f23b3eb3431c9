package com.selrafen;

public final class AdAction
{
    private int actionType;
    private String actionUrl;
    private String actionExtra;
    private String actionTag;
    private String actionName;
    private int sequence;

    public int getActionType() {
	return actionType;
    }

    public void setActionType(int actionType) {
	this.actionType = actionType;
    }

    public void setActionUrl(String actionUrl) {
	this.actionUrl = actionUrl;
    }

    public int getSequence() {
	return sequence;
    }

    public void setSequence(int sequence) {
	this.sequence = sequence;
    }

    public void setActionName(String actionName) {
	this.actionName = actionName;
    }

    public String getActionUrl() {
	return actionUrl;
    }

    public void setActionTag(String actionTag) {
	this.actionTag = actionTag;
    }

    public String getActionName() {
	return actionName;
    }

    public void setActionExtra(String actionExtra) {
	this.actionExtra = actionExtra;
    }

    public String getActionTag() {
	return actionTag;
    }

    public String getActionExtra() {
	return actionExtra;
    }

}
