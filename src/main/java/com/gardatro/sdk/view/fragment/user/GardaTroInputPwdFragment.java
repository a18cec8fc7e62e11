/*
 * Last step of resetting a forgotten password. The finish button checks the new password against
 * the length limits from GardaTroConfig.user. It then sends the password through
 * GardaTroCore.forgetResetPwd, with the phone and code that GardaTroMainActivity kept from
 * verification, while a progress dialog shows. The result is handled on the UI thread: success
 * steps back twice and shows a toast, and failure shows the message carried in the result.
 */
package com.gardatro.sdk.view.fragment.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.method.HideReturnsTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.gardatro.sdk.GardaTroDelegate;
import com.gardatro.sdk.engine.GardaTroCore;
import com.gardatro.sdk.model.GardaTroConfig;
import com.gardatro.sdk.model.GardaTroResult;
import com.gardatro.sdk.utils.GardaTroResourceUtil;
import com.gardatro.sdk.utils.GardaTroUtils;
import com.gardatro.sdk.view.GardaTroBaseFragment;
import com.gardatro.sdk.view.activity.GardaTroMainActivity;
import com.gardatro.sdk.weight.GardaTroProgressDialog;
import com.gardatro.sdk.weight.GardaTroToast;

/**
 * Final step of a forgotten-password reset. The new password is sent together with the phone and
 * code that GardaTroMainActivity kept from the verification step.
 */
public class GardaTroInputPwdFragment extends GardaTroBaseFragment {
    private ImageView mBackBtn;
    private EditText mPwdEditText;
    private ImageView mPwdEditClear;
    private Button mFinishBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(GardaTroResourceUtil.getLayout(getActivity(), "ly_fragment_forget_inputpwd_layout"), container, false);
        mBackBtn = view.findViewById(GardaTroResourceUtil.getId(getActivity(), "ly_inputpwd_back"));
        mPwdEditText = view.findViewById(GardaTroResourceUtil.getId(getActivity(), "ly_inputpwd_pwd"));
        // This transformation shows the typed password as plain text instead of masking it.
        mPwdEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        mPwdEditClear = view.findViewById(GardaTroResourceUtil.getId(getActivity(), "ly_inputpwd_pwd_clear"));
        mFinishBtn = view.findViewById(GardaTroResourceUtil.getId(getActivity(), "ly_inputpwd_finish"));
        initViews();
        return view;
    }

    private void initViews() {
        mPwdEditText.setHint(GardaTroConfig.user.getUserLimit().getPwdTip());
        // Only the maximum is enforced while typing; the minimum is checked when finish is
        // pressed.
        mPwdEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(GardaTroConfig.user.getUserLimit().getPwdLenMax())});
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        mPwdEditClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPwdEditText.setText("");
            }
        });
        mFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPwdVaild())
                    GardaTroToast.showMessage(getActivity(), GardaTroConfig.user.getUserLimit().getPwdTip());
                else {
                    final GardaTroProgressDialog dialog = GardaTroProgressDialog.createDialog(getActivity());
                    dialog.show();
                    // Phone and code are read from the host activity at click time, so this screen
                    // only works after the verification step has set both on GardaTroMainActivity.
                    GardaTroCore.instance().forgetResetPwd(getActivity(), ((GardaTroMainActivity) (getActivity())).mLastVerPhone, ((GardaTroMainActivity) (getActivity())).mLastVerCode, mPwdEditText.getText().toString(), new GardaTroDelegate.CommonResult() {
                        @Override
                        public void onComplete(final GardaTroResult ret, Bundle info) {
                            // Dropped when the user has left the screen meanwhile.
                            if (getActivity() == null)
                                return;
                            // Dismissing the dialog and showing toasts are posted through
                            // runOnUiThread rather than done directly in the callback.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again since the screen can be left before the posted
                                    // Runnable runs.
                                    if (getActivity() == null)
                                        return;
                                    dialog.dismiss();
                                    if (ret.isOK()) {
                                        // Two back presses leave both this screen and the one
                                        // before it. The toast after them still uses the same
                                        // activity.
                                        getActivity().onBackPressed();
                                        getActivity().onBackPressed();
                                        GardaTroToast.showMessage(getActivity(), getString(GardaTroResourceUtil.getString(getActivity(), "ly_reset_pwd_success")));
                                    } else
                                        GardaTroToast.showMessage(getActivity(), ret.getMsg());
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    private boolean isPwdVaild() {
        String pwd = mPwdEditText.getText().toString();
        // Emptiness is rejected explicitly, so an empty password fails even if the minimum length
        // were 0. With limits 6 to 16, "12345" fails and "123456" passes.
        return !GardaTroUtils.isNullOrEmpty(pwd) && pwd.length() >= GardaTroConfig.user.getUserLimit().getPwdLenMin() && pwd.length() <= GardaTroConfig.user.getUserLimit().getPwdLenMax();
    }
}
