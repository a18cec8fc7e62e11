package com.bririrex.ad.model;

/**
 * 支持的屏幕旋转方向
 */

public enum TypeScreenOrientation {

	/** 纵向 */
	PORTRAIT,

	/** 横向 */
	LANDSCAPE

}
