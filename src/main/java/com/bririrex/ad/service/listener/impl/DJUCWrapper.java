/*
 * Holds an empty package-private init hook that ignores its activity.
 */
package com.bririrex.ad.service.listener.impl;

import android.app.Activity;

public class DJUCWrapper {

	void init(Activity act){
	}
}
