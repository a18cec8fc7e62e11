/*
 * Lets a signed-in user attach a phone number to the account in two steps: request a verification
 * code, then submit the phone number and the code. onCreateView inflates the layout, looks up each
 * widget and builds a main-thread Handler that runs a one-second countdown on the send button;
 * initViews then wires every listener. The send button calls GardaTroCore.sendAuthCode and starts
 * the countdown on success. The finish button calls bindPhoneSigner and, on success, writes the
 * new mobile into the shared GardaTroConfig.user before closing the screen. onDetach clears
 * pending countdown messages so no tick outlives the fragment.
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

/**
 * 绑定手机Fragment
 */
public class GardaTroBindFragment extends GardaTroBaseFragment {
    /**
     * Serves both as the input filter's maximum and as the length at which the watcher checks
     * validity, so the two always agree on 11 characters.
     */
    private static final int VAILD_PHONE_LENGTH = 11;               // 手机号有效长度
    /**
     * Number of countdown ticks; each tick lasts one second, so the send button stays locked for
     * about 60 seconds after a successful send.
     */
    private static final int COUNT_DOWN_TIME = 60;                  // 验证码倒计时时间60
    /**
     * The only message "what" value the countdown handler reacts to; onDetach removes pending
     * messages by this value.
     */
    private static final int COUNT_DOWN_MSG = 1;                    // 延时消息

    private Button mSendVerBtn;                                     // "获取验证码"按钮
    private Button mVerNextBtn;                                     // "下一步"按钮
    private ImageView mPhoneEditClear;                              // 手机输入框清空按钮
    private ImageView mVerEditClear;                                // 验证码清空按钮
    private ImageView mBackBtn;
    private EditText mPhoneEditText;                                // 手机号输入框
    private EditText mVerEditText;                                  // 验证码输入框
    private TextView mTitle;                                        // 标题文件
    private ProgressBar mProgressBar;                               // 获取验证码按钮上进度条
    private Handler mCountDownHandler;                              // 验证码倒计时Handler

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews below overrides this layout's title, phone hint, input type and finish-button
        // text, so the inflated defaults are not what the user sees.
        View view = inflater.inflate(GardaTroResourceUtil.getLayout(getActivity(), "ly_fragment_forget_pwd_layout"), container, false);
        mBackBtn = view.findViewById(GardaTroResourceUtil.getId(getActivity(), "ly_ver_back"));
        mTitle = view.findViewById(GardaTroResourceUtil.getId(getActivity(), "ly_title"));
        mPhoneEditText = view.findViewById(GardaTroResourceUtil.getId(getActivity(), "ly_ver_phone"));
        mSendVerBtn = view.findViewById(GardaTroResourceUtil.getId(getActivity(), "ly_obtain_ver_code_btn"));
        mProgressBar = view.findViewById(GardaTroResourceUtil.getId(getActivity(), "ly_obtain_ver_code_progress"));
        mVerEditText = view.findViewById(GardaTroResourceUtil.getId(getActivity(), "ly_ver_vercode"));
        mPhoneEditClear = view.findViewById(GardaTroResourceUtil.getId(getActivity(), "ly_ver_phone_clear"));
        mVerEditClear = view.findViewById(GardaTroResourceUtil.getId(getActivity(), "ly_ver_vercode_clear"));
        mVerNextBtn = view.findViewById(GardaTroResourceUtil.getId(getActivity(), "ly_ver_next_step"));
        // 倒计时Handler处理
        mCountDownHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (COUNT_DOWN_MSG == msg.what) {
                    // Trace for a start of 60: the button shows "60" and a message with 59 is
                    // posted one second later, continuing down to 1; the message with arg1 0 takes
                    // the else branch, which restores the resend label and re-enables the button.
                    if (msg.arg1 >= 1) {
                        mSendVerBtn.setEnabled(false);
                        setSendCountDown(msg.arg1 + "");
                        // 继续告诉自己
                        Message newMsg = new Message();
                        newMsg.what = COUNT_DOWN_MSG;
                        newMsg.arg1 = msg.arg1 - 1;
                        mCountDownHandler.sendMessageDelayed(newMsg, 1000L);
                    } else {
                        mSendVerBtn.setText(GardaTroResourceUtil.getString(getActivity(), "ly_forget_pwd_re_send"));
                        mSendVerBtn.setEnabled(true);
                    }
                }
            }
        };
        // Must run after every findViewById above, since initViews dereferences all of those
        // fields.
        initViews();
        return view;
    }

    @Override
    public void onDetach() {
        // Without this removal, queued ticks would keep firing every second and touch the views of
        // a detached fragment.
        if (mCountDownHandler.hasMessages(COUNT_DOWN_MSG)) {
            mCountDownHandler.removeMessages(COUNT_DOWN_MSG);
        }
        super.onDetach();
    }

    // 初始化视图
    private void initViews() {
        mTitle.setText(GardaTroResourceUtil.getString(getActivity(), "ly_user_center_bind_phone"));
        mPhoneEditText.setHint(GardaTroResourceUtil.getString(getActivity(), "ly_input_bind_phone"));
        // The phone input type plus the LengthFilter cap input at 11 characters; longer pasted
        // text is truncated by the filter.
        mPhoneEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        mPhoneEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(VAILD_PHONE_LENGTH)});
        // 返回按钮
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // 手机清空按钮点击事件
        mPhoneEditClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhoneEditText.setText("");
            }
        });
        // 验证码清空按钮点击事件
        mVerEditClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVerEditText.setText("");
            }
        });
        // 预先填入电话号
        if (GardaTroUtils.isPhoneVaild(GardaTroConfig.user.getUserName())) {
            mPhoneEditText.setText(GardaTroConfig.user.getUserName());
        }
        // 编辑框监听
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
                // Warns only at exactly 11 characters, so partly typed numbers stay quiet; because
                // the filter caps length at 11, this is the full-length case.
                if (VAILD_PHONE_LENGTH == phone.length() && !GardaTroUtils.isPhoneVaild(phone)) {
                    GardaTroToast.showMessage(getActivity(), getString(GardaTroResourceUtil.getString(getActivity(), "ly_sign_invaild_phone")));
                }
            }
        });
        // 发送验证码
        mSendVerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = mPhoneEditText.getText().toString();
                // Validated again on click, because the watcher only warns and never blocks a
                // short or invalid number.
                if (!GardaTroUtils.isPhoneVaild(phone)) {
                    GardaTroToast.showMessage(getActivity(), getString(GardaTroResourceUtil.getString(getActivity(), "ly_sign_invaild_phone")));
                } else {
                    // While the request is pending, the button is disabled and blank, with the
                    // progress bar shown over it, so a second send cannot start.
                    mProgressBar.setVisibility(View.VISIBLE);
                    mVerEditText.requestFocus();
                    mSendVerBtn.setEnabled(false);
                    mSendVerBtn.setText("");
                    // 发送验证码请求
                    GardaTroCore.instance().sendAuthCode(getActivity(), mPhoneEditText.getText().toString(), 1, new GardaTroDelegate.CommonResult() {
                        @Override
                        public void onComplete(final GardaTroResult ret, final Bundle info) {
                            // Dropped when the user has left the screen meanwhile.
                            if (getActivity() == null)
                                return;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again because the fragment can detach between
                                    // posting the runnable and its running.
                                    if (getActivity() == null)
                                        return;
                                    // The button is re-enabled for both outcomes; on success the
                                    // countdown message is queued right after, and its first tick
                                    // disables the button again and shows "60".
                                    mSendVerBtn.setText(GardaTroResourceUtil.getString(getActivity(), "ly_forget_pwd_re_send"));
                                    mSendVerBtn.setEnabled(true);
                                    mProgressBar.setVisibility(View.GONE);
                                    if (ret.isOK()) {
                                        GardaTroToast.showMessage(getActivity(), getString(GardaTroResourceUtil.getString(getActivity(), "ly_forget_pwd_send_verification_code_suc")));
                                        Message msg = new Message();
                                        msg.what = COUNT_DOWN_MSG;
                                        msg.arg1 = COUNT_DOWN_TIME;
                                        mCountDownHandler.sendMessage(msg);
                                    } else {
                                        GardaTroToast.showMessage(getActivity(), ret.getMsg());
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
        // "下一步"启动
        mVerNextBtn.setText(GardaTroResourceUtil.getString(getActivity(), "ly_finish"));
        // The phone number is checked first, then the code is checked only for being non-empty;
        // the first failing check shows its toast and nothing is sent.
        mVerNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = mPhoneEditText.getText().toString();
                if (!GardaTroUtils.isPhoneVaild(phone)) {
                    GardaTroToast.showMessage(getActivity(), getString(GardaTroResourceUtil.getString(getActivity(), "ly_sign_invaild_phone")));
                } else if (!isVerCodeVaild()) {
                    GardaTroToast.showMessage(getActivity(), getString(GardaTroResourceUtil.getString(getActivity(), "ly_forget_pwd_invaild_ver_code")));
                } else {
                    // The dialog is dismissed inside the UI runnable for both success and failure.
                    final GardaTroProgressDialog dialog = GardaTroProgressDialog.createDialog(getActivity());
                    dialog.show();
                    GardaTroCore.instance().bindPhoneSigner(getActivity(), mPhoneEditText.getText().toString(), mVerEditText.getText().toString(), new GardaTroDelegate.CommonResult() {
                        @Override
                        public void onComplete(final GardaTroResult ret, final Bundle info) {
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
                                        // On success the shared user record gets the bound number
                                        // and setIsTrial(0), so later readers of
                                        // GardaTroConfig.user see the updated account; the screen
                                        // then closes through back navigation.
                                        GardaTroConfig.user.setMobile(mPhoneEditText.getText().toString());
                                        GardaTroConfig.user.setIsTrial(0);
                                        GardaTroToast.showMessage(getActivity(), getString(GardaTroResourceUtil.getString(getActivity(), "ly_user_center_bind_phone_success")));
                                        getActivity().onBackPressed();
                                    } else {
                                        GardaTroToast.showMessage(getActivity(), ret.getMsg());
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * 设置"发送验证码按钮"倒计时时间
     */
    private void setSendCountDown(String countDown) {
        mSendVerBtn.setText(countDown);
    }

    /**
     * 验证码是否有效
     */
    private boolean isVerCodeVaild() {
        // Any non-empty string passes; no length or digit check is done here.
        String verCode = mVerEditText.getText().toString();
        return !GardaTroUtils.isNullOrEmpty(verCode);
    }
}
