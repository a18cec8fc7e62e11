package com.bririrex.ad.model2;

/**
 * Holds one payment order: the user ID, order ID, token and ts strings sent to the server for
 * verification, plus the row ID read back from AD_ORDERINFO.
 */
public class OrderInfo2 {
	private int id;
	private String uid;
	private String token;
	private String ts;
	private String orderId;

	public OrderInfo2() {
	}

	/**
	 * Leaves id at 0; queryByUid sets it from the stored row.
	 */
	public OrderInfo2(String uid, String token, String ts, String orderId) {
		this.uid = uid;
		this.token = token;
		this.ts = ts;
		this.orderId = orderId;
	}

	public int getId() {
		return id;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getToken() {
		return token;
	}

	public String getTs() {
		return ts;
	}

	public String getUid() {
		return uid;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setTs(String ts) {
		this.ts = ts;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	@Override
	public String toString() {
		return "OrderInfo{" +
				"id=" + id +
				", uid='" + uid + '\'' +
				", token='" + token + '\'' +
				", ts='" + ts + '\'' +
				", orderId='" + orderId + '\'' +
				'}';
	}
}
