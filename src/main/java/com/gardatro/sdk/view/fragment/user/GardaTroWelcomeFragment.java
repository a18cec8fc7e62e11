/*
 * Greets the user after login or registration, with the (possibly shortened) user name
 * highlighted. The activity's `mType` picks the welcome-back or join text. A Handler finishes the
 * whole activity after 3 seconds unless the user taps the user-center button, which cancels that
 * timer and navigates instead.
 */
package com.gardatro.sdk.view.fragment.user;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardatro.sdk.model.GardaTroConfig;
import com.gardatro.sdk.utils.GardaTroResourceUtil;
import com.gardatro.sdk.view.GardaTroBaseFragment;
import com.gardatro.sdk.view.activity.GardaTroMainActivity;

public class GardaTroWelcomeFragment extends GardaTroBaseFragment {
	
	private Handler mHandler;
	/**
	 * Delay in milliseconds before the activity is finished automatically.
	 */
	private static final int TIME_BEFORE_HIDE = 3000;
	private static final int MSG_HIDE_WELCOME = 1;
	private TextView mWelcomeText;
	private View mUserCenterBtn;
	
	/**
	 * Compared with `GardaTroMainActivity.mType`: `LOGIN_USER` selects the welcome-back text, and
	 * any other value, `REGIESTE_USER` included, selects the join text.
	 */
	public static enum GOTO_GAME_TYPE {
		REGIESTE_USER, LOGIN_USER,
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(GardaTroResourceUtil.getLayout(getActivity(),
				"ly_fragment_welcome"), container, false);
		mWelcomeText = view.findViewById(GardaTroResourceUtil.getId(
				getActivity(), "ly_welcome_welcome_text"));
		mUserCenterBtn = view.findViewById(GardaTroResourceUtil.getId(
				getActivity(), "ly_welcome_user_center"));
		initViews();
		// Created after `initViews`; the click listener reads `mHandler` only when tapped, by
		// which time it is set.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (MSG_HIDE_WELCOME == msg.what) {
					getActivity().finish();
				}
			}
		};
		mHandler.sendEmptyMessageDelayed(MSG_HIDE_WELCOME, TIME_BEFORE_HIDE);
		return view;
	}

	private void initViews() {

		String name = GardaTroConfig.user.getUserName();
		// Same shortening as the user center: for example, a 12-character name becomes 5
		// characters, "...", and 5 characters (13 in all).
		if (name.length() > 11) {
			name = name.substring(0, 5)
					+ "..."
					+ name.substring(name.length() - 5, name.length());
		}
		String text = null;
		if (((GardaTroMainActivity) getActivity()).mType == GOTO_GAME_TYPE.LOGIN_USER) {
			text = String.format(getString(GardaTroResourceUtil
					.getString(getActivity(), "ly_welcome_back_to_game")), name);
		} else {
			text = String.format(getString(GardaTroResourceUtil
					.getString(getActivity(), "ly_welcome_join_game")), name);
		}
		SpannableStringBuilder style = new SpannableStringBuilder(text);  
        // The spans assume the formatted text starts with the name. The first `name.length()`
        // characters get the `ly_color_ff5a00` resource color and the rest turn white. For
        // example, with "abcde...hijkl", indices 0–13 are colored.
        style.setSpan(new ForegroundColorSpan(getResources().getColor(GardaTroResourceUtil.getColor(getActivity(),"ly_color_ff5a00"))), 
                0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
        style.setSpan(new ForegroundColorSpan(Color.WHITE), 
        		name.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		mWelcomeText.setText(style);
		mUserCenterBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancels the pending auto-finish, so the activity is not closed under the
				// user-center screen it is about to show.
				mHandler.removeMessages(MSG_HIDE_WELCOME);
				((GardaTroMainActivity) getActivity()).goToUserCenterFragment();
			}
		});

	}

	@Override
	public void onDestroy() {
		// A screen that is gone closes nothing: its pending auto-finish goes with it.
		mHandler.removeMessages(MSG_HIDE_WELCOME);
		super.onDestroy();
	}

}
