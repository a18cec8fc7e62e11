/*
 * Lets screens look up views by resource name. The generic cast is unchecked, so a wrong view type
 * fails where the result is assigned.
 */
package com.gardatro.sdk.view;

import android.app.Fragment;
import android.view.View;

import com.gardatro.sdk.utils.GardaTroResourceUtil;

/**
 * 所有界面Fragment的基类
 */
public class GardaTroBaseFragment extends Fragment {
    // 按资源名查找布局中的控件
    protected <T extends View> T findView(View root, String name) {
        return root.findViewById(GardaTroResourceUtil.getId(getActivity(), name));
    }
}
