/*
 * Holds what is needed to share either a web page or a chat item. The display fields are image,
 * title, subtitle, link, app icon and app name. The chat fields are packet id, download URL and
 * recipient user id, and isChat tells which kind the bean describes. Only setChatData and setChat
 * change that flag, so setting chat fields one by one leaves the bean marked as not chat.
 */
package com.quadavia.im.bean;

import java.io.Serializable;

@SuppressWarnings("serial")
public class WebShareBean implements Serializable {
	private String imageUrl;
	private String title;
	private String subTitle;
	private String url;
	private String appIcon;
	private String appName;
	/**是否为 聊天内容*/
	private boolean isChat;
	
	/**聊天数据*/
	private String mPacketId;
	/**
	 * Filled only through setDownloadUrl; setChatData leaves it unchanged.
	 */
	private String mDownloadUrl;
	private String mToUserId;
	
	
	
	public String getAppIcon() {
		return appIcon;
	}
	public void setAppIcon(String appIcon) {
		this.appIcon = appIcon;
	}
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public WebShareBean() {
		super();
	}
	
	
	public boolean isChat() {
		return isChat;
	}
	public void setChat(boolean isChat) {
		this.isChat = isChat;
	}
	/**
	 * 设置 聊天内容的 参数
	 * @param mToUserId
	 * @param mPacketId
	 */
	public void setChatData(String mToUserId, String mPacketId) {
		// Unlike setPacketId and setToUserId, this also turns on chat mode.
		isChat = true;
		this.mToUserId = mToUserId;
		this.mPacketId = mPacketId;
	}

	public void setPacketId(String mPacketId) {
		this.mPacketId = mPacketId;
	}

	public void setDownloadUrl(String mDownloadUrl) {
		this.mDownloadUrl = mDownloadUrl;
	}

	public void setToUserId(String mToUserId) {
		this.mToUserId = mToUserId;
	}

	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSubTitle() {
		return subTitle;
	}
	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Stores the numeric id as its decimal text, so 42 becomes "42", and getAppIcon returns a
	 * String either way.
	 */
	public void setAppIcon(int id) {
		appIcon = String.valueOf(id);
	}

	public String getPacketId() {
		return mPacketId;
	}

	public String getDownloadUrl() {
		return mDownloadUrl;
	}

	public String getToUserId() {
		return mToUserId;
	}
	
	
}
