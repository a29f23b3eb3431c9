/*
 * Mutable holder for one ad as parsed from a server reply: id, link, image, content, size, show
 * time, turns and the position to send back. The fetch threads read the id to tell an ad from a
 * no-ad reply. AdQueue counts down turns to decide how long the ad stays in rotation.
 */
package com.selrafen;

import java.text.SimpleDateFormat;

public final class AdRecord
{
	static SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private String link;
	/**
	 * Stored in a preference after each reply and sent with the next request as
	 * AdRequest2.lastPosition.
	 */
	private int lastPosition;
	private String image;
	/**
	 * Negative means the reply has no ad, and -2 makes the banner fetch forward showTime as
	 * message 400. The full-screen fetch accepts only ids above zero.
	 */
	private int adId;
	private long time;
	private int width=0;
	private int height=0;
	/**
	 * Also used as the payload of message 400 when the id is -2.
	 */
	private int showTime;
	/**
	 * AdQueue decrements this on every dequeue and removes the ad when it reaches zero or below. A
	 * value of zero or less at enqueue means the first dequeue removes the ad.
	 */
	private int turns;
	private int adType;
	private String uri;
	private String content;
	private boolean ready;
	public void setWidth(int width) {
		this.width = width;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public boolean isReady() {
		return ready;
	}
	public long getTime() {
		return time;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public int getWidth() {
		return width;
	}
	public void setLastPosition(int lastPosition) {
		this.lastPosition = lastPosition;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public int getHeight() {
		return height;
	}
	public void setAdId(int adId) {
		this.adId = adId;
	}
	public void setUri(String uri) {
		this.uri = uri;
	}
	public String getContent() {
		return content;
	}
	public void setShowTime(int showTime) {
		this.showTime = showTime;
	}
	public String getLink() {
		return link;
	}
	public void setTurns(int turns) {
		this.turns = turns;
	}
	public String getImage() {
		return image;
	}
	public void setAdType(int adType) {
		this.adType = adType;
	}
	public int getLastPosition() {
		return lastPosition;
	}

	public int getAdId() {
		return adId;
	}
	public int getShowTime() {
		return showTime;
	}
	public int getTurns() {
		return turns;
	}
	public String getUri(){
		return uri;
	}
	/**
	 * Covers id, show time, turns, type, position and uri. Link, image, content and size are left
	 * out.
	 */
	public String toString(){
		return "AdId:"+String.valueOf(adId)
			  +"\nShowTime:"+String.valueOf(showTime)
			  +"\nTurns:"+String.valueOf(turns)
			  +"\nAdType:"+String.valueOf(adType)
			  +"\nLastPosition:"+String.valueOf(lastPosition)
			  +"\nUri:"+uri;
	}

}
