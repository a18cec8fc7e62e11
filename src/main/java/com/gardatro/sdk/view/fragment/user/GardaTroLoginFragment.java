/*
 * Loading screen that restores a login from a stored token. It shows a progress dialog that can't
 * be cancelled and copies the token saved under "token" into GardaTroConfig.user. It then asks
 * GardaTroCore for the account info. On success the result goes to
 * GardaTroMainActivity.updateUser; on failure a toast is shown and the user is sent to the account
 * login screen.
 */
package com.gardatro.sdk.view.fragment.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gardatro.sdk.GardaTroDelegate;
import com.gardatro.sdk.engine.GardaTroCore;
import com.gardatro.sdk.model.GardaTroConfig;
import com.gardatro.sdk.model.GardaTroResult;
import com.gardatro.sdk.utils.GardaTroResourceUtil;
import com.gardatro.sdk.utils.GardaTroSharedPUtils;
import com.gardatro.sdk.view.GardaTroBaseFragment;
import com.gardatro.sdk.view.activity.GardaTroMainActivity;
import com.gardatro.sdk.weight.GardaTroProgressDialog;
import com.gardatro.sdk.weight.GardaTroToast;

public class GardaTroLoginFragment extends GardaTroBaseFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(GardaTroResourceUtil.getLayout(getActivity(), "ly_fragment_logining_layout"), container, false);
        final GardaTroProgressDialog dialog = GardaTroProgressDialog.createDialog(getActivity());
        // Not cancelable, so the dialog stays up until the account lookup answers.
        dialog.setCancelable(false);
        dialog.show();
        GardaTroDelegate.CommonResult result = new GardaTroDelegate.CommonResult() {
            @Override
            public void onComplete(final GardaTroResult ret, Bundle info) {
                // When the activity is already gone, the result is dropped and the dialog is left
                // as it is.
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            if (ret.isOK())
                                ((GardaTroMainActivity) (getActivity())).updateUser(ret, null);
                            else {
                                GardaTroToast.showMessage(getActivity(), ret.getMsg());
                                ((GardaTroMainActivity) (getActivity())).goToAccountLoginFragment(true);
                            }
                        }
                    });
            }
        };
        // The token is set before the lookup starts. A missing saved token gives an empty string
        // rather than null.
        GardaTroConfig.user.setToken(GardaTroSharedPUtils.getString(getActivity(), "token", ""));
        GardaTroCore.instance().getAccountInfo(result);
        return view;
    }
}
