/*
 * Lets a trial account choose a username and password to finish binding a phone. The finish button
 * checks both fields against the limits in GardaTroConfig.user. It then sends them, with the code
 * held by GardaTroMainActivity, through GardaTroCore.bindPhoneGuest while a progress dialog shows.
 * On success the callback first removes the guest cid from a local text file. Then, on the UI
 * thread, it records the phone, clears the trial flag, stores the name, returns to account login
 * and logs out. The host must be GardaTroMainActivity, because its fields and navigation are
 * reached by a cast.
 */
package com.gardatro.sdk.view.fragment.user;

import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardatro.sdk.GardaTroDelegate;
import com.gardatro.sdk.GardaTroGameSDK;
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

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen where a trial account sets a username and password to finish binding a phone. It relies
 * on the host being GardaTroMainActivity, which holds the phone and code from an earlier
 * verification step.
 */
public class GardaTroGuestPwdFragment extends GardaTroBaseFragment {
    private TextView mTitleText;
    private ImageView mBackBtn;
    private EditText mNameEditText;
    private EditText mPwdEditText;
    private ImageView mNameEditClear;
    private ImageView mPwdEditClear;
    private Button mFinishBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Layout and view ids are looked up from string names at run time through
        // GardaTroResourceUtil rather than from generated constants.
        View view = inflater.inflate(GardaTroResourceUtil.getLayout(getActivity(), "ly_fragment_inputpwd_layout"), container, false);
        mTitleText = view.findViewById(GardaTroResourceUtil.getId(getActivity(), "ly_title"));
        mBackBtn = view.findViewById(GardaTroResourceUtil.getId(getActivity(), "ly_inputpwd_back"));
        mNameEditText = view.findViewById(GardaTroResourceUtil.getId(getActivity(), "ly_login_phone"));
        mPwdEditText = view.findViewById(GardaTroResourceUtil.getId(getActivity(), "ly_inputpwd_pwd"));
        mNameEditClear = view.findViewById(GardaTroResourceUtil.getId(getActivity(), "ly_login_phone_clear"));
        mPwdEditClear = view.findViewById(GardaTroResourceUtil.getId(getActivity(), "ly_inputpwd_pwd_clear"));
        mFinishBtn = view.findViewById(GardaTroResourceUtil.getId(getActivity(), "ly_inputpwd_finish"));
        // initViews uses every field set above, so it can only run after all the lookups.
        initViews();
        return view;
    }

    private void initViews() {
        // Hints and maximum lengths come from the shared user limits. The length filters stop
        // typing past the maximum, so only the minimum can fail on finish.
        mNameEditText.setHint(GardaTroConfig.user.getUserLimit().getUnameTip());
        mPwdEditText.setHint(GardaTroConfig.user.getUserLimit().getPwdTip());
        mNameEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(GardaTroConfig.user.getUserLimit().getUnameLenMax())});
        mPwdEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(GardaTroConfig.user.getUserLimit().getPwdLenMax())});
        mTitleText.setText(getString(GardaTroResourceUtil.getString(getActivity(), "ly_bind_set_name_pwd")));
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        mNameEditClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNameEditText.setText("");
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
                // The name is read once and kept final, so the callback later stores exactly the
                // name that was sent, even if the field changes while the request runs.
                final String uname = mNameEditText.getText().toString();
                // The name is checked first, so when both fields are bad only the name tip is
                // shown.
                if (!isNameVaild())
                    GardaTroToast.showMessage(getActivity(), GardaTroConfig.user.getUserLimit().getUnameTip());
                else if (!isPwdVaild())
                    GardaTroToast.showMessage(getActivity(), GardaTroConfig.user.getUserLimit().getPwdTip());
                else {
                    final GardaTroProgressDialog dialog = GardaTroProgressDialog.createDialog(getActivity());
                    dialog.show();
                    // The verification code comes from the earlier step held on the activity. The
                    // phone is not sent here and is only written to the user after success.
                    GardaTroCore.instance().bindPhoneGuest(getActivity(), uname, ((GardaTroMainActivity) (getActivity())).mLastVerCode, mPwdEditText.getText().toString(), new GardaTroDelegate.CommonResult() {
                        @Override
                        public void onComplete(final GardaTroResult ret, Bundle info) {
                            // Dropped when the user has left the screen meanwhile.
                            if (getActivity() == null)
                                return;
                            // The cid cleanup runs only when the bind succeeded. It happens before
                            // switching to the UI thread, so this file work runs on whichever
                            // thread delivers the callback.
                            if (ret.isOK())
                                removeCid();
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again because the screen can be left between posting
                                    // this Runnable and its running.
                                    if (getActivity() == null)
                                        return;
                                    dialog.dismiss();
                                    if (ret.isOK()) {
                                        // mLastVerPhone is the phone verified in the earlier step,
                                        // and the trial flag is cleared along with it.
                                        GardaTroConfig.user.setMobile(((GardaTroMainActivity) (getActivity())).mLastVerPhone);
                                        GardaTroConfig.user.setIsTrial(0);
                                        // The name is saved through GardaTroSharedPUtils under the
                                        // "uname" key as well as set on the in-memory user.
                                        GardaTroSharedPUtils.putString(getActivity(), "uname", uname);
                                        GardaTroConfig.user.setUserName(uname);
                                        GardaTroToast.showMessage(getActivity(), getString(GardaTroResourceUtil.getString(getActivity(), "ly_user_center_bind_phone_success")));
                                        if (getActivity() != null) {
                                            ((GardaTroMainActivity) (getActivity())).goToAccountLoginFragment(true);
                                            GardaTroGameSDK.getInstance().logout(getActivity());
                                        }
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

    /**
     * Inclusive range check. With limits 6 and 20, "abc" fails and "abcdef" passes.
     */
    private boolean isPwdVaild() {
        String pwd = mPwdEditText.getText().toString();
        return pwd.length() >= GardaTroConfig.user.getUserLimit().getPwdLenMin() && pwd.length() <= GardaTroConfig.user.getUserLimit().getPwdLenMax();
    }

    /**
     * Only emptiness is checked here, because the length is already bounded by the input filter.
     */
    private boolean isNameVaild() {
        String name = mNameEditText.getText().toString();
        return !GardaTroUtils.isNullOrEmpty(name);
    }

    // Drops the current guest cid from the locally stored cid list, deleting the file when it becomes empty.
    private void removeCid() {
        // An empty static cid means there is nothing to remove, so no file is touched.
        if (!TextUtils.isEmpty(GardaTroMainActivity.cid)) {
            String path;
            // The base directory is the external storage root when it is mounted, otherwise the
            // app's cache directory, so the storage state decides which file is used.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                path = Environment.getExternalStorageDirectory().toString();
            } else {
                path = getActivity().getCacheDir().toString();
            }
            // The file name is the GardaTroUtils.md5 result for "cid", placed inside a fixed
            // subfolder.
            File txtFile = new File(path + "/bririrex/" + GardaTroUtils.md5("cid") + ".txt");
            if (txtFile.exists()) {
                List<String> cids = new ArrayList();
                try {
                    FileReader fr = new FileReader(txtFile);
                    BufferedReader br = new BufferedReader(fr);
                    // Reading stops at the first null or empty line, so lines after a blank one
                    // are not loaded. For lines "a", "b", "c" the list becomes [a, b, c].
                    while (true) {
                        String cid = br.readLine();
                        if (!TextUtils.isEmpty(cid))
                            cids.add(cid);
                        else {
                            br.close();
                            fr.close();
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only a cid found in the list causes a change. For [a, b, c] with cid "b" the
                // file is rewritten as a and c, while [b] alone empties the list and deletes the
                // file.
                if (cids.size() > 0 && cids.contains(GardaTroMainActivity.cid)) {
                    cids.remove(GardaTroMainActivity.cid);
                    if (cids.size() == 0)
                        txtFile.delete();
                    else {
                        try {
                            FileWriter fw = new FileWriter(txtFile);
                            BufferedWriter bw = new BufferedWriter(fw);
                            for (String cid : cids) {
                                bw.write(cid);
                                bw.newLine();
                            }
                            bw.close();
                            fw.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Clearing the static cid makes later calls return at the first check. It
                    // stays set when the cid was not in the file.
                    GardaTroMainActivity.cid = "";
                }
            }
        }
    }
}
