package com.bririrex.ad.model2;

/**
 * One row of AD_LOG: the row id and the stored report.
 */
public class CacheRecord {
	private int id;
	private String info;

	public int getId() {
		return id;
	}

	public String getInfo() {
		return info;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
