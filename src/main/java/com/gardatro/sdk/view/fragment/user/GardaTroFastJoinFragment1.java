/*
 * Presents an entry screen with three buttons: guest entry, sign-up and login. The guest button
 * shows a non-cancelable progress dialog and requests a trial account from GardaTroCore. On
 * success it passes the result to the host activity's updateUser and then opens the welcome
 * fragment with LOGIN_USER. The other two buttons only delegate navigation to
 * GardaTroMainActivity, so the fragment must be hosted by that activity for the casts to succeed.
 */
package com.gardatro.sdk.view.fragment.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
public class GardaTroFastJoinFragment1 extends GardaTroBaseFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(GardaTroResourceUtil.getLayout(getActivity(), "ly_fragment_fast_join_layout"), container, false);
        final View fastJoinBtn = view.findViewById(GardaTroResourceUtil.getId(getActivity(), "ly_fast_join_btn"));
        final View signBtn = view.findViewById(GardaTroResourceUtil.getId(getActivity(), "ly_fast_join_sign"));
        final View loginBtn = view.findViewById(GardaTroResourceUtil.getId(getActivity(), "ly_fast_join_login"));
        // 快速进入游戏按钮
        fastJoinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final GardaTroProgressDialog dialog = GardaTroProgressDialog.createDialog(getActivity());
                dialog.setCancelable(false);
                dialog.show();
                // The callback captures the dialog so it can be dismissed on the UI thread
                // whatever the outcome; when the fragment is already detached, the callback runs
                // nothing at all.
                GardaTroDelegate.CommonResult result = new GardaTroDelegate.CommonResult() {
                    @Override
                    public void onComplete(final GardaTroResult ret, final Bundle info) {
                        if (null != getActivity()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    // The host receives the result and info through updateUser
                                    // before it is asked to navigate to the welcome fragment with
                                    // LOGIN_USER.
                                    if (ret.isOK()) {
                                        ((GardaTroMainActivity) getActivity()).updateUser(ret, info);
                                        ((GardaTroMainActivity) getActivity()).goToWelcomeFragment(GardaTroWelcomeFragment.GOTO_GAME_TYPE.LOGIN_USER);
                                    } else {
                                        GardaTroToast.showMessage(getActivity(), ret.getMsg());
                                    }
                                }
                            });
                        }
                    }
                };
                // Uses the two-argument trialAccount overload, passing only the activity and the
                // callback built above.
                GardaTroCore.instance().trialAccount(getActivity(), result);
            }
        });
        // 注册按钮
        signBtn.setOnClickListener(new View.OnClickListener() {
            // Sign-up and login only delegate navigation to the host activity; the fragment keeps
            // no state for either of them.
            @Override
            public void onClick(View v) {
                ((GardaTroMainActivity) getActivity()).goToSignInFragment();
            }
        });
        // 登录按钮
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GardaTroMainActivity) getActivity()).goToAccountLoginFragment(false);
            }
        });

        return view;
    }

}
