/*
 * Shows a prompt to bind the account. It sends trial users to the guest-bind screen and all others
 * to the regular bind screen. Both buttons first close this prompt through the host's back
 * handling.
 */
package com.gardatro.sdk.view.fragment.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gardatro.sdk.model.GardaTroConfig;
import com.gardatro.sdk.utils.GardaTroResourceUtil;
import com.gardatro.sdk.view.GardaTroBaseFragment;
import com.gardatro.sdk.view.activity.GardaTroMainActivity;

public class GardaTroGuidebindFragment extends GardaTroBaseFragment {
    private ImageView mBackBtn;
    /**
     * Typed as a plain View, since only its clicks are used.
     */
    private View mGuideBindBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(GardaTroResourceUtil.getLayout(getActivity(), "ly_fragment_guide_bind"), container, false);
        mBackBtn = view.findViewById(GardaTroResourceUtil.getId(getActivity(), "ly_guide_bind_back"));
        mGuideBindBtn = view.findViewById(GardaTroResourceUtil.getId(getActivity(), "ly_guide_bind_btn"));
        initViews();
        return view;
    }

    private void initViews() {
        mGuideBindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back press runs first, so this prompt is popped before the next screen
                // opens. The trial flag is read at click time, not when the view was built.
                getActivity().onBackPressed();
                if (GardaTroConfig.user.isTrial())
                    ((GardaTroMainActivity) (getActivity())).goToGuestBindFragment();
                else
                    ((GardaTroMainActivity) (getActivity())).goToBindFragment();
            }
        });
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }
}
