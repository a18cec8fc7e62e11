/*
 * Asks the server whether a newer version exists and, if so, shows a non-cancelable dialog that
 * either starts ApkDownloadTask or ends the app. The server query runs in doInBackground through
 * checkUpdate, using ChannelConfig values and the current screen orientation. onPostExecute shows
 * the dialog on the UI thread only if the activity is still alive. A null result, which comes from
 * no response or a non-OK API status, shows nothing and lets the app continue.
 */
package com.bririrex.ad.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bririrex.ad.ChannelConfig;
import com.bririrex.ad.core.AdApi;
import com.bririrex.ad.core.ApiResponse;
import com.bririrex.ad.core.AdFrameCore;
import com.bririrex.ad.model.HttpResponse;
import com.bririrex.ad.model.UpdateInfo;
import com.bririrex.ad.util.Logger;

/**
 * 检测升级
 *
 */
public class UpdateChecker extends AsyncTask<Void, Void, UpdateInfo> {
    private Activity activity;

    public UpdateChecker(Activity context) {
        super();
        this.activity = context;
    }

    /**
     * Background processes of this package are killed on a best-effort basis, and the process then
     * exits whether or not that call threw.
     */
    private void killAppProcesses(Context context) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            manager.killBackgroundProcesses(context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.exit(0);
    }

    protected void showUpdateDialog(final UpdateInfo updateInfo) {
        // The dialog appears only when the server flags an update and provides a non-empty
        // download URL.
        if (updateInfo != null && updateInfo.isUpdate() && !TextUtils.isEmpty(updateInfo.getUrl())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // The dialog cannot be cancelled, so the user must either start the download or leave
            // the app.
            builder.setTitle("").setMessage("\u68c0\u6d4b\u5230\u65b0\u7248\u672c,\u8bf7\u5728wifi\u73af\u5883\u8fdb\u884c\u66f4\u65b0!").setCancelable(false)
                    .setPositiveButton("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The dialog is dismissed first, and the download then shows its own
                            // progress dialog on the same activity.
                            new ApkDownloadTask(activity, updateInfo.getUrl()).execute();
                        }
                    }).setNegativeButton("", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    killAppProcesses(activity);
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    protected UpdateInfo checkUpdate(Void... voids) {
        HttpResponse response = AdApi.getInstance().getVersion(activity, ChannelConfig.productId, ChannelConfig.channel, ChannelConfig.adChannelId, ChannelConfig.adChannelChildId, ChannelConfig.version, AdFrameCore.getInstance().getAdSetting().getScreenOrientation());
        if (response != null) {
            Logger.info(response.bodyString());
            ApiResponse apiResponse = new ApiResponse().parse(response.bodyString());
            if (apiResponse.isOK()) {
                UpdateInfo info = new UpdateInfo();
                // The response fields are copied into UpdateInfo here, and only toUpdate and
                // downloadUrl decide whether a dialog is shown.
                info.setUpdate(apiResponse.getBoolean("toUpdate"));
                info.setUrl(apiResponse.getString("downloadUrl"));
                info.setCode(apiResponse.getString("versionCode"));
                info.setTime(apiResponse.getString(""));

                return info;
            }
        }
        return null;
    }

    @Override
    protected UpdateInfo doInBackground(Void... voids) {
        return checkUpdate(voids);
    }

    @Override
    protected void onPostExecute(UpdateInfo updateInfo) {
        // Showing a dialog on a finishing or destroyed activity would fail, so the result is
        // dropped in that case.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        showUpdateDialog(updateInfo);
    }
}
