/*
 * Receives a TypeCode (login, logout or pay) together with its AdResult.
 */
package com.bririrex.ad.listener;

import com.bririrex.ad.model.AdResult;
import com.bririrex.ad.model.TypeCode;

public interface IUserListener {

	/**
	 * 响应管理界面点击.
	 *
	 * @param typeCode 类型
	 */
	void onBack(TypeCode typeCode, AdResult result);
}
