/*
 * Payment parameters. The game fills in the goods id, name, amount, count, description and
 * pass-through callback info, either through the six-argument constructor or through setters.
 * Token, timestamp, order id, callback URL and other info have setters only and stay null until
 * set. Two getters apply defaults: count falls back to 1, and the description is built from the
 * goods name and count when none is given.
 */
package com.bririrex.ad.model;

import android.text.TextUtils;

/**
 * 支付参数，需要根据游戏的情况，由游戏开发者配置.<br>
 *
 */

public class PayInfo {

	private String goodsId;      //商品ID，由游戏自己设定
	private String goodsName;    //商品名称，由游戏自己设定
	private int amount;          //商品价格，由游戏自己设定
	private int count;           //购买数量，由游戏自己设定
	private String desc;         //商品描述，由游戏自己设定
	private String callbackInfo;  //透传信息

	/**
	 * None of these five fields is set by the constructor; each stays null until its setter is
	 * called.
	 */
	private String token;
	private String ts;
	private String orderId;
	private String callbackUrl;
	private String otherInfo;

	public PayInfo() {
	}

	public PayInfo(String _goodsId, String _goodsName, int _amount, int _count, String _desc, String _callbackInfo) {
		this.goodsId = _goodsId;
		this.goodsName = _goodsName;
		this.amount = _amount;
		this.count = _count;
		this.desc = _desc;
		this.callbackInfo = _callbackInfo;
	}

	public int getAmount() {
		return amount;
	}

	public String getCallbackInfo() {
		return callbackInfo;
	}

	public String getCallbackUrl() {
		return callbackUrl;
	}

	public int getCount() {
		// A count of 0 or below reads as 1, and getDesc uses this same value.
		return count > 0 ? count : 1;
	}

	public String getDesc() {
		// An empty or null desc is built from the name and count. For example, goodsName "Gold"
		// with count 0 gives "Gold × 1"; a null goodsName yields "null × 1" through string
		// concatenation.
		return TextUtils.isEmpty(this.desc) ? (this.goodsName + " × " + getCount()) : this.desc;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getOtherInfo() {
		return otherInfo;
	}

	public String getToken() {
		return token;
	}

	public String getTs() {
		return ts;
	}

	public void setAmount(int _amount) {
		this.amount = _amount;
	}

	public void setCallbackInfo(String _callbackInfo) {
		this.callbackInfo = _callbackInfo;
	}

	public void setCallbackUrl(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}

	public void setCount(int _count) {
		this.count = _count;
	}

	public void setDesc(String _desc) {
		this.desc = _desc;
	}

	public void setGoodsId(String _goodsId) {
		this.goodsId = _goodsId;
	}

	public void setGoodsName(String _goodsName) {
		this.goodsName = _goodsName;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setOtherInfo(String otherInfo) {
		this.otherInfo = otherInfo;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setTs(String ts) {
		this.ts = ts;
	}

}
