/*
 * Lets the user remove the phone number bound to the current account in two server steps:
 * `sendAuthCode` mails a code to the entered number, then `unBindPhone` submits the number and
 * that code. It reuses a forget-password layout and relabels it in `initViews`. The phone field is
 * capped at 11 characters and is validated while typing and again before each server call. After a
 * successful send, a Handler counts down once per second and keeps the send button disabled until
 * it reaches zero. Both server callbacks move to the UI thread and drop their result if the
 * fragment has lost its activity. A successful unbind resets the shared `GardaTroConfig.user`
 * mobile and flag before leaving the screen.
 */
package com.gardatro.sdk.view.fragment.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardatro.sdk.GardaTroDelegate;
import com.gardatro.sdk.engine.GardaTroCore;
import com.gardatro.sdk.model.GardaTroConfig;
import com.gardatro.sdk.model.GardaTroResult;
import com.gardatro.sdk.utils.GardaTroResourceUtil;
import com.gardatro.sdk.utils.GardaTroUtils;
import com.gardatro.sdk.view.GardaTroBaseFragment;
import com.gardatro.sdk.weight.GardaTroProgressDialog;
import com.gardatro.sdk.weight.GardaTroToast;

public class GardaTroUnBindFragment extends GardaTroBaseFragment {

	/**
	 * Serves as the input filter's cap and as the length at which `afterTextChanged` runs its
	 * validity check.
	 */
	private static final int VAILD_PHONE_LENGTH = 11;
	/**
	 * The `what` code for countdown ticks; `onDetach` removes pending ticks by this code.
	 */
	private static final int COUNT_DOWN_MSG = 1;
	/**
	 * Starting value in seconds; ticks for 60 down to 1 show digits and tick 0 restores the
	 * button.
	 */
	private static final int COUNT_DOWN_TIME = 60;
	private ImageView mBackBtn;
	private TextView mTitle;
	private EditText mPhoneEditText;
	private Button mSendVerBtn;
	private ProgressBar mProgressBar;
	private EditText mVerEditText;
	private ImageView mPhoneEditClear;
	private ImageView mVerEditClear;
	private Button mVerNextBtn;
	private Handler mCountDownHandler;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(GardaTroResourceUtil.getLayout(getActivity(),
				"ly_fragment_forget_pwd_layout"), container, false);
		mBackBtn = view.findViewById(GardaTroResourceUtil.getId(
				getActivity(), "ly_ver_back"));
		mTitle = view.findViewById(GardaTroResourceUtil.getId(
				getActivity(), "ly_title"));
		mPhoneEditText = view.findViewById(GardaTroResourceUtil
				.getId(getActivity(), "ly_ver_phone"));
		mSendVerBtn = view.findViewById(GardaTroResourceUtil.getId(
				getActivity(), "ly_obtain_ver_code_btn"));
		mProgressBar = view.findViewById(GardaTroResourceUtil
				.getId(getActivity(), "ly_obtain_ver_code_progress"));
		mVerEditText = view.findViewById(GardaTroResourceUtil.getId(
				getActivity(), "ly_ver_vercode"));
		mPhoneEditClear = view.findViewById(GardaTroResourceUtil
				.getId(getActivity(), "ly_ver_phone_clear"));
		mVerEditClear = view.findViewById(GardaTroResourceUtil
				.getId(getActivity(), "ly_ver_vercode_clear"));
		mVerNextBtn = view.findViewById(GardaTroResourceUtil.getId(
				getActivity(), "ly_ver_next_step"));
		
		// The Handler has no Looper argument, so it binds to the thread calling `onCreateView`.
		// Each tick carries the remaining seconds in `arg1`, shows it, and reposts `arg1 - 1`
		// after 1000 ms. For example, 60 shows "60", and so on down to 1, which shows "1"; then 0
		// sets the re-send label and re-enables the button, ending the chain.
		mCountDownHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (COUNT_DOWN_MSG == msg.what) {
					if (msg.arg1 >= 1) {
						mSendVerBtn.setEnabled(false);
						setSendCountDown(msg.arg1 + "");
						Message newMsg = new Message();
						newMsg.what = COUNT_DOWN_MSG;
						newMsg.arg1 = msg.arg1 - 1;
						mCountDownHandler.sendMessageDelayed(newMsg, 1000);
					} else {
						mSendVerBtn.setText(GardaTroResourceUtil.getString(
										getActivity(),
										"ly_forget_pwd_re_send"));
						mSendVerBtn.setEnabled(true);
					}
				}
			}
		};
		initViews();
		return view;
	}
	
	@Override
	public void onDetach() {
		// Cutting the pending tick stops the self-reposting chain, so the handler no longer writes
		// to this fragment's views after detach.
		if (mCountDownHandler.hasMessages(COUNT_DOWN_MSG)) {
			mCountDownHandler.removeMessages(COUNT_DOWN_MSG);
		}
		super.onDetach();
	}

	private void initViews() {
		// These overwrite the texts that the reused layout brings with it.
		mTitle.setText("解除手机号绑定");
		mPhoneEditText.setHint("输入解绑的手机号");
		mVerNextBtn.setText("解绑");
		mPhoneEditText.setInputType(InputType.TYPE_CLASS_PHONE);
		// With the cap, `afterTextChanged` never sees more than 11 characters.
		mPhoneEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(VAILD_PHONE_LENGTH) });
		mBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		
		mPhoneEditClear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPhoneEditText.setText("");
			}
		});
		
		mVerEditClear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mVerEditText.setText("");
			}
		});
		
		mPhoneEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String phone = s.toString();
				// Warns only once the field is full, so partial numbers do not raise a toast while
				// the user types; shorter numbers are rejected by the click handlers.
				if (VAILD_PHONE_LENGTH == phone.length() && !GardaTroUtils.isPhoneVaild(phone)) {
					GardaTroToast.showMessage(getActivity(), getString(GardaTroResourceUtil.getString(getActivity(), "ly_sign_invaild_phone")));
				}
			}
		});
		
		mSendVerBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String phone = mPhoneEditText.getText().toString();
				if (!GardaTroUtils.isPhoneVaild(phone)) {
					GardaTroToast.showMessage(getActivity(), getString(GardaTroResourceUtil.getString(getActivity(), "ly_sign_invaild_phone")));
					return;
				}
				
				// Disables the button and blanks its text while the request is in flight, so a
				// second tap cannot send another code; the progress bar shows instead.
				mProgressBar.setVisibility(View.VISIBLE);
				mVerEditText.requestFocus();
				mSendVerBtn.setEnabled(false);
				mSendVerBtn.setText("");
				
				// auth code type 3: unbind phone
				GardaTroCore.instance().sendAuthCode(getActivity(),
						mPhoneEditText.getText().toString(),
						3,
						new GardaTroDelegate.CommonResult() {

							@Override
							public void onComplete(final GardaTroResult ret,
									Bundle info) {
								// Dropped when the user has left the screen meanwhile.
								if (getActivity() == null)
									return;

								// The callback's thread is not known here, so view changes are
								// posted to the UI thread. The second null check covers detachment
								// between posting and running.
								getActivity().runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if (getActivity() == null)
											return;
										// Restores the button on both outcomes; on success the
										// countdown's first tick disables it again at once and
										// shows "60".
										mSendVerBtn
												.setText(GardaTroResourceUtil
														.getString(
																getActivity(),
																"ly_forget_pwd_re_send"));
										mSendVerBtn.setEnabled(true);
										mProgressBar.setVisibility(View.GONE);
										if (ret.isOK()) {
											GardaTroToast
													.showMessage(
															getActivity(),
															getString(GardaTroResourceUtil
																	.getString(
																			getActivity(),
																			"ly_forget_pwd_send_verification_code_suc")));
											Message msg = new Message();
											msg.what = COUNT_DOWN_MSG;
											msg.arg1 = COUNT_DOWN_TIME;
											mCountDownHandler.sendMessage(msg);
										} else {
											GardaTroToast.showMessage(
													getActivity(),
													ret.getMsg());
										}
									}
								});
							}

						});
			}
		});
		
		mVerNextBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String phone = mPhoneEditText.getText().toString();
				if (!GardaTroUtils.isPhoneVaild(phone)) {
					GardaTroToast.showMessage(getActivity(), getString(GardaTroResourceUtil.getString(getActivity(), "ly_sign_invaild_phone")));
					return;
				}
				
				// Only emptiness is checked locally: a code of any length reaches `unBindPhone`.
				if (!isVerCodeVaild()) {
					GardaTroToast.showMessage(getActivity(), getString(GardaTroResourceUtil.getString(getActivity(), "ly_forget_pwd_invaild_ver_code")));
					return;
				}
				
				// The dialog stays up until the callback's UI runnable dismisses it.
				final GardaTroProgressDialog dialog = GardaTroProgressDialog.createDialog(getActivity());
                dialog.show();
				
				GardaTroCore.instance().unBindPhone(getActivity(), mPhoneEditText.getText().toString(), mVerEditText.getText().toString(), new GardaTroDelegate.CommonResult(){

					@Override
					public void onComplete(final GardaTroResult ret, Bundle info) {
						// Dropped when the user has left the screen meanwhile.
						if (getActivity() == null)
							return;

						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (getActivity() == null)
									return;
								dialog.dismiss();
								if (ret.isOK()) {
									// Resets the mobile and flag fields that
									// `GardaTroUserCenterFragment` tests when it picks the bind or
									// unbind screen, so it offers binding again when it resumes.
									GardaTroConfig.user.setMobile("");
									GardaTroConfig.user.setFlag(0);
									GardaTroToast.showMessage(getActivity(), "解绑成功");
									// Leaves this screen through the activity's back handling,
									// once the unbind has succeeded.
									getActivity().onBackPressed();
								}else{
									GardaTroToast.showMessage(getActivity(), ret.getMsg());
								}
							}
						});
					}
				});
				
			}
		});
	}

	private void setSendCountDown(String countDown) {
		mSendVerBtn.setText(countDown);
	}

	/**
	 * Returns true for any non-empty text and false for empty input; the null check is done by
	 * `GardaTroUtils.isNullOrEmpty`.
	 */
	private boolean isVerCodeVaild() {
		String verCode = mVerEditText.getText().toString();
		if (GardaTroUtils.isNullOrEmpty(verCode)) {
			return false;
		}
		return true;
	}

}
