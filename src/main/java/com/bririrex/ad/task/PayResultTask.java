/*
 * Checks a payment order's result with the server on a background thread while a non-cancelable
 * progress dialog is shown, then reports success or failure to the listener on the UI thread.
 * Built with an order, it verifies that new order and stores it if unconfirmed; built with a user
 * ID, it loads that user's newest stored order and removes it once confirmed.
 */
package com.bririrex.ad.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bririrex.ad.core.AdApi;
import com.bririrex.ad.core.ApiResponse;
import com.bririrex.ad.db.OrderDao;
import com.bririrex.ad.model2.OrderInfo2;
import com.bririrex.ad.listener.IUserListener;
import com.bririrex.ad.model.AdResult;
import com.bririrex.ad.model.HttpResponse;
import com.bririrex.ad.model.TypeCode;
import com.bririrex.ad.util.Logger;

public class PayResultTask extends AsyncTask<Void, Void, ApiResponse> {

	private String uid;
	/**
	 * Counts verify attempts across loop passes and is never reset, so one task instance makes at
	 * most five attempts in total.
	 */
	private int pollCount = 0;
	private Context context;
	private OrderInfo2 info;

	private IUserListener listener;
	private ProgressDialog progressDialog;

	public PayResultTask(Context context, OrderInfo2 info, IUserListener listener) {
		this.context = context;
		this.info = info;
		this.listener = listener;
	}

	public PayResultTask(Context context, String uid, IUserListener listener) {
		this.context = context;
		this.uid = uid;
		this.listener = listener;
	}

	/**
	 * Polls the server up to five times for the order result. A new order that
	 * could not be confirmed is stored; a stored order that got confirmed is removed.
	 */
	protected ApiResponse queryPayResult(Void... voids) {
		ApiResponse response = null;
		if (info == null && !TextUtils.isEmpty(uid)) {
			info = OrderDao.getInstance().queryByUid(uid);
			Logger.info("select uid =" + uid);
		}
		if (info != null) {
			while (pollCount < 5) {
				pollCount++;
				HttpResponse httpResponse = AdApi.getInstance().verifyOrder(context, info.getUid(), info.getOrderId(), info.getToken(), info.getTs());
				if (httpResponse != null) {
					Logger.info(httpResponse.bodyString());
					response = new ApiResponse().parse(httpResponse.bodyString());
					// Code 1108 is handled like success for storing and deleting, but showResult
					// still reports it as a failure because only isOK counts there.
					if (response.isOK() || response.getCode() == 1108) {
						// The delete applies only in the uid path, using the row ID that
						// queryByUid read.
						if (!TextUtils.isEmpty(uid) && OrderDao.getInstance().deleteOrder(info.getId())) {
							Logger.info("del order succ");
						}
						break;
					}
					// There is no pause after the fifth attempt; a null HTTP response skips the
					// pause as well, so the next attempt follows at once.
					if (pollCount < 5) {
						try {
							Thread.sleep(5 * 1000);
						} catch (InterruptedException e) {
							e.printStackTrace();

						}
					}
				}
			}
			// A non-empty uid means the order already came from the database, so it is not
			// inserted again.
			if (TextUtils.isEmpty(uid) && (response == null || (!response.isOK() && response.getCode() != 1108))) {
				OrderDao.getInstance().insertOrder(info);
				Logger.info("insert order succ");
			}
		}
		return response;
	}

	protected void showResult(ApiResponse response) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (listener != null) {
			if (response != null && response.isOK()) {
				listener.onBack(TypeCode.TYPE_PAY, AdResult.succ);
			} else {
				listener.onBack(TypeCode.TYPE_PAY, new AdResult(-991018, response != null ? response.getResult().getMsgLocal() : null));
			}
		}
	}

	@Override
	protected ApiResponse doInBackground(Void... params) {
		return queryPayResult(params);
	}

	@Override
	protected void onPostExecute(ApiResponse response) {
		showResult(response);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = ProgressDialog.show(context, null, "正在获取支付结果，请稍后...", true, false);
	}

}
