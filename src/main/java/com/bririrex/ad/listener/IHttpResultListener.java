package com.bririrex.ad.listener;

import android.os.Bundle;

import com.bririrex.ad.model.AdResult;

/**
 * http返回结果监听器
 *
 */
public interface IHttpResultListener {

	/**
	 * http返回结果.<br>
	 * 
	 * @param result 组装结果
	 * @param info 额外数据
	 */
	void onResult(AdResult result, Bundle info);
}
