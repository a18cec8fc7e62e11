/*
 * Shows an entry screen offering guest entry through GardaTroCore.trialAccount or a switch to
 * account login; both paths hand control to the hosting GardaTroMainActivity, which the casts
 * require. The static switchLogin flag, read only when the view is created, decides whether a back
 * button is shown.
 */
package com.gardatro.sdk.view.fragment.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gardatro.sdk.GardaTroDelegate;
import com.gardatro.sdk.engine.GardaTroCore;
import com.gardatro.sdk.model.GardaTroResult;
import com.gardatro.sdk.utils.GardaTroResourceUtil;
import com.gardatro.sdk.view.GardaTroBaseFragment;
import com.gardatro.sdk.view.activity.GardaTroMainActivity;
import com.gardatro.sdk.weight.GardaTroProgressDialog;
import com.gardatro.sdk.weight.GardaTroToast;

/**
 * 快速进入游戏Fragment
 */
public class GardaTroFastJoinFragment extends GardaTroBaseFragment {
	// 切换账号登录标志
	public static boolean switchLogin;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(GardaTroResourceUtil.getLayout(getActivity(), "ly_fragment_fast_join"), container, false);
		if (switchLogin) {
			// 返回键
			ImageView backImageView = view.findViewById(GardaTroResourceUtil.getId(getActivity(), "iv_back"));
			backImageView.setVisibility(View.VISIBLE);
			backImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().onBackPressed();
				}
			});
		}
		// 快速进入游戏按钮
		view.findViewById(GardaTroResourceUtil.getId(getActivity(), "ly_btn_fast_join"))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						final GardaTroProgressDialog dialog = GardaTroProgressDialog.createDialog(getActivity());
						// The dialog is non-cancelable, so the user cannot dismiss it and tap
						// again while the trial request is pending.
						dialog.setCancelable(false);
						dialog.show();

						// The second argument is null; onComplete posts to the UI thread only
						// while the fragment is still attached.
						GardaTroCore.instance().trialAccount(getActivity(), null, new GardaTroDelegate.CommonResult() {

							@Override
							public void onComplete(final GardaTroResult ret, final Bundle info) {
								if (null != getActivity()) {
									getActivity().runOnUiThread(new Runnable() {

										@Override
										public void run() {
											dialog.dismiss();
											if (ret.isOK()) {
												// On success, cid is reset to an empty string before
												// the host activity receives the result and info
												// bundle through updateUser.
												GardaTroMainActivity.cid = "";
												((GardaTroMainActivity) getActivity()).updateUser(ret, info);
											} else {
												GardaTroToast.showMessage(getActivity(), ret.getMsg());
											}
										}
									});
								}
							}
						});
					}
				});
		// 账号登录
		view.findViewById(GardaTroResourceUtil.getId(getActivity(), "ly_btn_account_login"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((GardaTroMainActivity) getActivity()).getInitInfo();
					}
				});
		return view;
	}

}
