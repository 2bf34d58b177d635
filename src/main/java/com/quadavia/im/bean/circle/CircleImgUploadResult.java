/*
 * Holds two URLs for an uploaded image. The constructor sets both to the same value, so gettUrl
 * returns oUrl until settUrl replaces it.
 */
package com.quadavia.im.bean.circle;

public class CircleImgUploadResult {
	private String oUrl;
	private String tUrl;
	
	public CircleImgUploadResult(String oUrl) {
		super();
		this.oUrl = oUrl;
		tUrl = this.oUrl;
	}
	
	public String getoUrl() {
		return oUrl;
	}
	public String gettUrl() {
		return tUrl;
	}
	public void setoUrl(String oUrl) {
		this.oUrl = oUrl;
	}
	public void settUrl(String tUrl) {
		this.tUrl = tUrl;
	}
}
