/*
 * Title-less dialog whose whole content is one circular progress bar, 200 dp square converted to
 * pixels for the activity. requestWindowFeature has to run before setContentView. setProgress
 * hands the value to the bar unchanged, with no clamping here.
 */
package com.bririrex.ad.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.view.Window;

import com.bririrex.ad.util.CommonUtils;

/**
 * 下载进度对话框，显示圆形进度条
 */
public class DownloadProgressDialog extends Dialog {

    private CircleProgressBar progressBar;

    public DownloadProgressDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressBar = new CircleProgressBar(activity);
        int size = CommonUtils.dipToPx(activity, 200);
        setContentView(progressBar, new ViewGroup.LayoutParams(size, size));
    }

    public void setProgress(float progress) {
        progressBar.setProgress(progress);
    }
}
