/*
 * One screen serves both login and registration. onCreateView reads the type argument and sets the
 * title, button text, hints and length limits from the shared account rules, then wires the back,
 * clear and submit buttons. Submit checks the name and password locally and calls
 * GardaTroCore.register or login. The shared callback saves the name on success and hands the
 * reply to GardaTroMainActivity.updateUser.
 */
package com.gardatro.sdk.view.fragment.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gardatro.sdk.GardaTroDelegate;
import com.gardatro.sdk.engine.GardaTroCore;
import com.gardatro.sdk.model.GardaTroConfig;
import com.gardatro.sdk.model.GardaTroResult;
import com.gardatro.sdk.utils.GardaTroResourceUtil;
import com.gardatro.sdk.utils.GardaTroSharedPUtils;
import com.gardatro.sdk.utils.GardaTroUtils;
import com.gardatro.sdk.view.GardaTroBaseFragment;
import com.gardatro.sdk.view.activity.GardaTroMainActivity;
import com.gardatro.sdk.weight.GardaTroProgressDialog;
import com.gardatro.sdk.weight.GardaTroToast;

/**
 * 账号登录/注册Fragment, 复用ly_fragment_inputpwd_layout. 参数"type": 0 登录, 1 注册
 */
public class GardaTroAccountFragment extends GardaTroBaseFragment {
    private EditText mNameEditText;
    private EditText mPwdEditText;
    private boolean mSignIn;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(GardaTroResourceUtil.getLayout(getActivity(), "ly_fragment_inputpwd_layout"), container, false);
        // getArguments must already be set, as withType does; any type other than 1 means login.
        mSignIn = getArguments().getInt("type") == 1;
        mNameEditText = findView(view, "ly_login_phone");
        mPwdEditText = findView(view, "ly_inputpwd_pwd");
        TextView title = findView(view, "ly_title");
        Button finishBtn = findView(view, "ly_inputpwd_finish");
        title.setText(GardaTroResourceUtil.getString(getActivity(), mSignIn ? "ly_sign_in" : "ly_account_login"));
        finishBtn.setText(GardaTroResourceUtil.getString(getActivity(), mSignIn ? "ly_sign_in" : "ly_login"));
        // The rules are read once, when the view is built; rules that arrive later apply only to
        // views built after them.
        mNameEditText.setHint(GardaTroConfig.user.getUserLimit().getUnameTip());
        mPwdEditText.setHint(GardaTroConfig.user.getUserLimit().getPwdTip());
        // LengthFilter stops typing beyond the maximum, so with the default rules a 17th character
        // is rejected; the minimum is checked only on submit.
        mNameEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(GardaTroConfig.user.getUserLimit().getUnameLenMax())});
        mPwdEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(GardaTroConfig.user.getUserLimit().getPwdLenMax())});
        // 上次登录(或游客绑定时设置)的账号名
        if (!mSignIn)
            mNameEditText.setText(GardaTroSharedPUtils.getString(getActivity(), "uname", ""));
        findView(view, "ly_inputpwd_back").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the activity's back handling, which pops this screen off the back
                // stack.
                getActivity().onBackPressed();
            }
        });
        findView(view, "ly_login_phone_clear").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNameEditText.setText("");
            }
        });
        findView(view, "ly_inputpwd_pwd_clear").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPwdEditText.setText("");
            }
        });
        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String uname = mNameEditText.getText().toString();
                String pwd = mPwdEditText.getText().toString();
                // Checks run in order and stop at the first failure. An empty name shows the name
                // tip; otherwise a password outside the limits shows the password tip. With the
                // default rules, 5 characters fail and 6 to 16 pass. The name's maximum is
                // enforced only by the input filter.
                if (GardaTroUtils.isNullOrEmpty(uname))
                    GardaTroToast.showMessage(getActivity(), GardaTroConfig.user.getUserLimit().getUnameTip());
                else if (pwd.length() < GardaTroConfig.user.getUserLimit().getPwdLenMin() || pwd.length() > GardaTroConfig.user.getUserLimit().getPwdLenMax())
                    GardaTroToast.showMessage(getActivity(), GardaTroConfig.user.getUserLimit().getPwdTip());
                else {
                    // Non-cancelable, so the form cannot be submitted again while the request is
                    // running.
                    final GardaTroProgressDialog dialog = GardaTroProgressDialog.createDialog(getActivity());
                    dialog.setCancelable(false);
                    dialog.show();
                    GardaTroDelegate.CommonResult result = new GardaTroDelegate.CommonResult() {
                        @Override
                        public void onComplete(final GardaTroResult ret, final Bundle info) {
                            // The reply arrives on a background thread, and the screen may have
                            // been detached in the meantime; without an activity, nothing runs.
                            if (getActivity() != null)
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                        if (ret.isOK()) {
                                            // The typed name is saved for the login screen's
                                            // pre-fill only after the server accepts it.
                                            GardaTroSharedPUtils.putString(getActivity(), "uname", uname);
                                            GardaTroMainActivity activity = (GardaTroMainActivity) getActivity();
                                            // updateUser saves the token, reports code 2 and shows
                                            // the welcome screen. For registration the next call
                                            // only sets mType, since updateUser has just created
                                            // the welcome screen.
                                            activity.updateUser(ret, info);
                                            // 新注册的账号显示加入游戏的问候
                                            if (mSignIn)
                                                activity.goToWelcomeFragment(GardaTroWelcomeFragment.GOTO_GAME_TYPE.REGIESTE_USER);
                                        } else
                                            GardaTroToast.showMessage(getActivity(), ret.getMsg());
                                    }
                                });
                        }
                    };
                    // Both calls share the same callback. Register also logs the new account in,
                    // so its reply fills the user the same way a login reply does.
                    if (mSignIn)
                        GardaTroCore.instance().register(getActivity(), uname, pwd, result);
                    else
                        GardaTroCore.instance().login(getActivity(), uname, pwd, result);
                }
            }
        });
        return view;
    }
}
