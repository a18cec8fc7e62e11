/*
 * Shows the current account's name and its actions, and routes each action to a screen of
 * `GardaTroMainActivity`: bind, guest bind, unbind, reset password or guide. All state comes from
 * the shared `GardaTroConfig.user`, which is reread on every `onResume`, so changes made on other
 * screens show up when the user returns. Logout calls the core, then clears the stored token and
 * the user, hides the float, tells the host through callback code 3 and switches to the fast-join
 * screen.
 */
package com.gardatro.sdk.view.fragment.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardatro.sdk.GardaTroDelegate;
import com.gardatro.sdk.GardaTroGameSDK;
import com.gardatro.sdk.engine.GardaTroCore;
import com.gardatro.sdk.model.GardaTroConfig;
import com.gardatro.sdk.model.GardaTroResult;
import com.gardatro.sdk.utils.GardaTroResourceUtil;
import com.gardatro.sdk.utils.GardaTroSharedPUtils;
import com.gardatro.sdk.view.GardaTroBaseFragment;
import com.gardatro.sdk.view.activity.GardaTroMainActivity;
import com.gardatro.sdk.weight.GardaTroProgressDialog;

public class GardaTroUserCenterFragment extends GardaTroBaseFragment {

	private TextView mUserName;
	private ImageView mGuestIcon;
	private View mPhoneBtn;
	private View mChangePwdBtn;
	private View mLogoutBtn;
	private ImageView mCloseBtn;
	private TextView bindTextView;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		View view = inflater.inflate(GardaTroResourceUtil.getLayout(getActivity(),
				"ly_fragment_user_center_layout"), container, false);
		mUserName = view.findViewById(GardaTroResourceUtil.getId(
				getActivity(), "ly_user_center_username"));
		mGuestIcon = view.findViewById(GardaTroResourceUtil.getId(
				getActivity(), "ly_user_center_guest_icon"));
		mPhoneBtn = view.findViewById(GardaTroResourceUtil.getId(getActivity(),
				"ly_user_center_bind_or_change"));
		mChangePwdBtn = view.findViewById(GardaTroResourceUtil.getId(
				getActivity(), "ly_user_center_change_pwd"));
		mLogoutBtn = view.findViewById(GardaTroResourceUtil.getId(getActivity(),
				"ly_user_center_logout"));
		mCloseBtn = view.findViewById(GardaTroResourceUtil.getId(
				getActivity(), "ly_user_center_colse"));
		bindTextView = view.findViewById(GardaTroResourceUtil
				.getId(getActivity(), "ly_user_center_phone_text"));
		// Logout visibility is decided once, at view creation, from the global config flag.
		if (GardaTroConfig.isSupportLogout) {
			mLogoutBtn.setVisibility(View.VISIBLE);
		}else{
			mLogoutBtn.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public void onResume() {
		// Runs on every resume, so labels and visibilities follow `GardaTroConfig.user` after
		// another screen changes it; the listeners are simply set again.
		initViews();
		super.onResume();
	}

	private void initViews() {

		String name = GardaTroConfig.user.getUserName();
		// A name over 11 characters becomes its first 5 characters, then "...", then its last 5.
		// For example, "abcdefghijkl" (12 characters) becomes "abcde...hijkl"; names of 11 or
		// fewer characters are shown whole.
		if (name.length() > 11) {
			name = name.substring(0, 5)
					+ "..."
					+ name.substring(name.length() - 5, name.length());
		}
		mUserName.setText(name);
		// This uses the same condition as the click handler below, so the label matches where the
		// button leads.
		if (GardaTroConfig.user.hasBindMobile()||GardaTroConfig.user.getFlag() == 1) {
			bindTextView.setText("解除手机号绑定");
		}
		// Trial accounts hide password change (`GONE` frees its space) and show the guest icon;
		// `INVISIBLE` keeps the icon's space for other accounts.
		mChangePwdBtn.setVisibility(GardaTroConfig.user.isTrial() ? View.GONE
				: View.VISIBLE);
		mGuestIcon.setVisibility(GardaTroConfig.user.isTrial() ? View.VISIBLE
				: View.INVISIBLE);
		
		mPhoneBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (GardaTroConfig.user.hasBindMobile()||GardaTroConfig.user.getFlag() == 1) {
					((GardaTroMainActivity) getActivity()).goToUnBindFragment();
				} else {
					// With no bound phone, trial accounts go to guest binding and all other
					// accounts go to normal binding.
					if (GardaTroConfig.user.isTrial()) {
						((GardaTroMainActivity) getActivity())
								.goToGuestBindFragment();
					} else {
						((GardaTroMainActivity) getActivity()).goToBindFragment();
					}
				}
			}
		});

		mChangePwdBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trial accounts are sent to the guide screen instead of the password reset.
				if (!GardaTroConfig.user.isTrial()) {
					((GardaTroMainActivity) getActivity())
							.goToResetPwdFragment();
				} else {
					((GardaTroMainActivity) getActivity()).goToGuideBindFragment();
				}
			}
		});

		mLogoutBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final GardaTroProgressDialog dialog = GardaTroProgressDialog.createDialog(getActivity());
                // A non-cancelable dialog keeps the user from acting while logout is pending.
                dialog.setCancelable(false);
                dialog.show();
				GardaTroCore.instance().logout(
						new GardaTroDelegate.CommonResult() {
							@Override
							public void onComplete(GardaTroResult ret, Bundle info) {
								// `logoutSucc` runs whatever `ret` holds, so the local logout
								// always happens once the core answers.
								dialog.dismiss();
								logoutSucc();
							}
						});
			}
		});

		mCloseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

	}

	/**
	 * Clears the token and the user on the calling thread, then posts the UI steps, because the
	 * logout callback's thread is unknown.
	 */
	private void logoutSucc() {
		GardaTroSharedPUtils.remove(getActivity(), "token");
		GardaTroConfig.user.logout();
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				GardaTroGameSDK.getInstance().hideFloat(getActivity());
				// Tells the host app about the logout, only when it registered a callback.
				if (GardaTroMainActivity.callBack != null) {
					// callback code 3: logout
					GardaTroMainActivity.callBack.callBack(3, null);
				}
				((GardaTroMainActivity) getActivity()).goToFastJoinFragment();
			}
		});
	}

}
