/*
 * Serializable record of a gift entry with its count, gift id, numeric id, sender nickname and
 * user id, price and time. Every field is reached only through a plain getter and setter.
 */
package com.quadavia.im.bean.circle;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class Gift implements Serializable {
	/**
	 * A fixed version id keeps serialized gifts readable for as long as this value stays the same.
	 */
	private static final long serialVersionUID = -2765871913015265431L;
	private int count;
	private String giftId;
	private int id;
	/**
	 * fastjson maps this field to the JSON key "nickname" instead of "nickName".
	 */
	@JSONField(name = "nickname")
	private String nickName;
	private int price;
	private long time;
	private String userId;
	
	public int getCount() {
		return count;
	}

	public String getGiftId() {
		return giftId;
	}

	public int getId() {
		return id;
	}

	public String getNickName() {
		return nickName;
	}

	public int getPrice() {
		return price;
	}

	public long getTime() {
		return time;
	}

	public String getUserId() {
		return userId;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setGiftId(String giftId) {
		this.giftId = giftId;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
