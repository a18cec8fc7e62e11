/*
 * Runs the phone-verification step shared by password reset and phone binding. The user types a
 * phone number and asks the core to send a code, then types that code and moves on. The "type"
 * argument is passed unchanged to sendAuthCode and picks the next screen: 2 leads to
 * GardaTroInputPwdFragment and any other value to GardaTroGuestPwdFragment; a value of 1 also
 * changes the title and hint. The send button starts a Handler countdown that re-posts itself each
 * second, and the send result reaches the views only through runOnUiThread. On next, the phone and
 * code are stored on the host activity, so the host must be a GardaTroMainActivity.
 */
package com.gardatro.sdk.view.fragment.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardatro.sdk.GardaTroDelegate;
import com.gardatro.sdk.engine.GardaTroCore;
import com.gardatro.sdk.model.GardaTroResult;
import com.gardatro.sdk.utils.GardaTroResourceUtil;
import com.gardatro.sdk.utils.GardaTroUtils;
import com.gardatro.sdk.view.GardaTroBaseFragment;
import com.gardatro.sdk.view.activity.GardaTroMainActivity;
import com.gardatro.sdk.weight.GardaTroToast;

/**
 * 手机验证Fragment, 复用ly_fragment_forget_pwd_layout. 参数"type"即验证码类型: 2 重置密码(下一步
 * GardaTroInputPwdFragment), 1 游客绑定(下一步GardaTroGuestPwdFragment); 手机号和验证码记在宿主Activity上.
 */
public class GardaTroVerifyPhoneFragment extends GardaTroBaseFragment {
    private static final int COUNT_DOWN_TIME = 60;                  // 验证码倒计时时间60
    /**
     * The only message kind the countdown posts; onDestroyView removes it by this value.
     */
    private static final int COUNT_DOWN_MSG = 1;

    /**
     * Copied from the "type" argument; it goes to the server as the code kind and picks the title
     * and the next screen.
     */
    private int mType;
    private Button mSendVerBtn;
    private ProgressBar mProgressBar;
    private EditText mPhoneEditText;
    private EditText mVerEditText;
    /**
     * Created in onCreateView, so it is bound to the main looper and ticks run on the UI thread.
     */
    private Handler mCountDownHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(GardaTroResourceUtil.getLayout(getActivity(), "ly_fragment_forget_pwd_layout"), container, false);
        // Needs arguments to be set. A missing "type" key reads as 0, which keeps the default
        // title and leads to GardaTroGuestPwdFragment.
        mType = getArguments().getInt("type");
        mPhoneEditText = findView(view, "ly_ver_phone");
        mVerEditText = findView(view, "ly_ver_vercode");
        mSendVerBtn = findView(view, "ly_obtain_ver_code_btn");
        mProgressBar = findView(view, "ly_obtain_ver_code_progress");
        mPhoneEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        // Caps typing at 11 characters; isPhoneVaild still decides whether the number is accepted.
        mPhoneEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        if (mType == 1) {
            ((TextView) findView(view, "ly_title")).setText(GardaTroResourceUtil.getString(getActivity(), "ly_user_center_bind_phone"));
            mPhoneEditText.setHint(GardaTroResourceUtil.getString(getActivity(), "ly_input_bind_phone"));
        }
        // 倒计时: arg1为剩余秒数, 每秒减一, 到0恢复"重新发送"
        mCountDownHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.arg1 >= 1) {
                    mSendVerBtn.setEnabled(false);
                    mSendVerBtn.setText(msg.arg1 + "");
                    // Each tick posts the next one with arg1 one lower. A start at 60 shows 60,
                    // 59, …, 1 about a second apart, and the message carrying 0 re-enables the
                    // button after roughly 60 s.
                    sendMessageDelayed(obtainMessage(COUNT_DOWN_MSG, msg.arg1 - 1, 0), 1000L);
                } else {
                    mSendVerBtn.setText(GardaTroResourceUtil.getString(getActivity(), "ly_forget_pwd_re_send"));
                    mSendVerBtn.setEnabled(true);
                }
            }
        };
        // Delegates to the host's back handling, so leaving follows whatever back stack the host
        // keeps.
        findView(view, "ly_ver_back").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        findView(view, "ly_ver_phone_clear").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhoneEditText.setText("");
            }
        });
        findView(view, "ly_ver_vercode_clear").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVerEditText.setText("");
            }
        });
        mSendVerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = mPhoneEditText.getText().toString();
                // An invalid number returns before the button is disabled, so no request is sent
                // and the button stays usable.
                if (!GardaTroUtils.isPhoneVaild(phone)) {
                    GardaTroToast.showMessage(getActivity(), getString(GardaTroResourceUtil.getString(getActivity(), "ly_sign_invaild_phone")));
                    return;
                }
                // The button is disabled and blanked and the spinner shown until the callback
                // answers; focus moves to the code field so the code can be typed at once.
                mProgressBar.setVisibility(View.VISIBLE);
                mVerEditText.requestFocus();
                mSendVerBtn.setEnabled(false);
                mSendVerBtn.setText("");
                GardaTroCore.instance().sendAuthCode(getActivity(), phone, mType, new GardaTroDelegate.CommonResult() {
                    @Override
                    public void onComplete(final GardaTroResult ret, Bundle info) {
                        // The answer can arrive after the fragment is detached. getActivity is
                        // checked both before posting and inside run, because detaching can happen
                        // between the two.
                        if (getActivity() != null)
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() == null)
                                        return;
                                    mProgressBar.setVisibility(View.GONE);
                                    if (ret.isOK()) {
                                        GardaTroToast.showMessage(getActivity(), getString(GardaTroResourceUtil.getString(getActivity(), "ly_forget_pwd_send_verification_code_suc")));
                                        // Success starts the countdown at COUNT_DOWN_TIME; the
                                        // button stays disabled until the tick that carries 0.
                                        mCountDownHandler.sendMessage(mCountDownHandler.obtainMessage(COUNT_DOWN_MSG, COUNT_DOWN_TIME, 0));
                                    } else {
                                        // Failure restores the button at once, so the user can
                                        // retry without waiting, and shows the server's message.
                                        mSendVerBtn.setText(GardaTroResourceUtil.getString(getActivity(), "ly_forget_pwd_re_send"));
                                        mSendVerBtn.setEnabled(true);
                                        GardaTroToast.showMessage(getActivity(), ret.getMsg());
                                    }
                                }
                            });
                    }
                });
            }
        });
        findView(view, "ly_ver_next_step").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = mPhoneEditText.getText().toString();
                String code = mVerEditText.getText().toString();
                // The phone is checked first, then only that the code is non-empty; whether the
                // code is correct is not checked here.
                if (!GardaTroUtils.isPhoneVaild(phone)) {
                    GardaTroToast.showMessage(getActivity(), getString(GardaTroResourceUtil.getString(getActivity(), "ly_sign_invaild_phone")));
                } else if (GardaTroUtils.isNullOrEmpty(code)) {
                    GardaTroToast.showMessage(getActivity(), getString(GardaTroResourceUtil.getString(getActivity(), "ly_forget_pwd_invaild_ver_code")));
                } else {
                    // The phone and code are kept on the host activity, which outlives this
                    // fragment once it is replaced.
                    GardaTroMainActivity activity = (GardaTroMainActivity) getActivity();
                    activity.mLastVerPhone = phone;
                    activity.mLastVerCode = code;
                    activity.show(mType == 2 ? new GardaTroInputPwdFragment() : new GardaTroGuestPwdFragment(), false);
                }
            }
        });
        return view;
    }

    /**
     * Removing pending ticks stops a queued message from touching mSendVerBtn after its view is
     * gone.
     */
    @Override
    public void onDestroyView() {
        // 界面被替换或关闭时停止倒计时
        mCountDownHandler.removeMessages(COUNT_DOWN_MSG);
        super.onDestroyView();
    }
}
