/*
 * Builds a title-less dialog whose only content is a ProgressBar on a transparent window, used as
 * a waiting spinner.
 */
package com.gardatro.sdk.weight;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 请求中的转圈对话框。
 */
public class GardaTroProgressDialog extends Dialog {

    /**
     * Private, so instances come only from createDialog with the window already set up.
     */
    private GardaTroProgressDialog(Context context) {
        super(context);
    }

    public static GardaTroProgressDialog createDialog(Context context) {
        GardaTroProgressDialog dialog = new GardaTroProgressDialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touches outside do not dismiss it; the back key still can, since Dialog is cancelable by
        // default.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
