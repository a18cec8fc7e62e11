/*
 * Downloads an APK from a URL on a background thread while a non-cancelable progress dialog is
 * shown, then launches the package installer and ends the process. AsyncTask drives the order:
 * onPreExecute shows the dialog, doInBackground runs downloadApk, publishProgress updates go
 * through onDownloadProgress to the dialog, and onPostExecute passes the file or null to
 * onDownloadFinished. A null result means the request failed, the server did not answer 200, or
 * fewer bytes arrived than the declared length, and in those cases a toast is shown instead of
 * installing.
 */
package com.bririrex.ad.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.bririrex.ad.util.CommonUtils;
import com.bririrex.ad.util.Logger;
import com.bririrex.ad.view.DownloadProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 提供APK下载的基本方法
 *
 */
public class ApkDownloadTask extends AsyncTask<Void, Float, File> {
    private Activity activity;

    private String apkUrl;

    private DownloadProgressDialog progressDialog;

    public ApkDownloadTask(Activity context, String apkUrl) {
        super();

        this.activity = context;
        this.apkUrl = apkUrl;
        // The dialog is built on the calling thread, so the task must be created on the UI thread.
        progressDialog = new DownloadProgressDialog(activity);
        progressDialog.setProgress(0.0f);
        progressDialog.setCancelable(false);
    }

    /**
     * The app cache directory is used only when external storage is not mounted and is removable;
     * in every other case the app-specific external files directory is used.
     */
    private String getDownloadDir(Context context, String dirName) {
        if (!(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment
                .isExternalStorageRemovable())) {
            return context.getCacheDir().toString() + File.separator + dirName;
        } else {
            return context.getExternalFilesDir(dirName).toString();
        }
    }

    private void installApk(Context context, File apkFile) {
        Uri packageUri = Uri.fromFile(apkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(packageUri, "application/vnd.android.package-archive");
        context.startActivity(intent);
        // The process exits right after the installer intent is sent, so nothing after
        // startActivity in this app runs.
        System.exit(0);
    }

    /**
     * 下载完成
     */
    protected void onDownloadFinished(File apkFile) {
        // The dialog is dismissed before either outcome so that it does not stay on screen over
        // the installer or the toast.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (apkFile != null) {
            installApk(activity, apkFile);
        } else {
            CommonUtils.showToast(activity, "");
        }
    }

    /**
     * 下载更新进度
     */
    protected void onDownloadProgress(Float... progress) {
        super.onProgressUpdate(progress);
        // Only the first value is used; each publishProgress call sends exactly one.
        progressDialog.setProgress(progress[0]);
    }

    /**
     * 下载apk，未下载完整时返回null
     */
    protected File downloadApk(Void... voids) {

        InputStream is = null;
        FileOutputStream fos = null;
        Logger.info("apk start download");
        try {
            Logger.info("apk_path:" + apkUrl);
            URL url = new URL(apkUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                int contentLength = conn.getContentLength();
                is = conn.getInputStream();
                byte[] b = new byte[1024 * 4];
                // The file name is the last path segment of the URL. A URL ending in "/" gives an
                // empty name, so a timestamp name such as 1700000000000.apk is used instead.
                String apkName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1);
                if (TextUtils.isEmpty(apkName)) {
                    apkName = System.currentTimeMillis() + ".apk";
                }
                File targetFile = new File(getDownloadDir(activity, "download"), apkName);
                // Any earlier file with the same name is removed so that the new download is not
                // appended to stale bytes.
                if (targetFile.exists()) {
                    targetFile.delete();
                }
                fos = new FileOutputStream(targetFile);
                int len = 0;
                int total = 0;
                while ((len = is.read(b)) != -1) {
                    fos.write(b, 0, len);
                    total += len;
                    // Without a content length (chunked answer) no share can be shown.
                    if (contentLength > 0) {
                        // Multiplying by 1.0f first forces float division; for example, 2048 of
                        // 8192 bytes gives 0.25 * 100 = 25.0, whereas integer division would stay
                        // at 0 until the end.
                        float progress = total * 1.0f / contentLength * 100;
                        publishProgress(progress);
                    }
                }

                fos.flush();

                // A length of -1 means the server sent no size, so the file is accepted as it is;
                // otherwise a short read such as 6000 of 8192 bytes returns null and the install
                // is skipped.
                if (contentLength == total || contentLength < 0) {
                    publishProgress(100.0f);
                    return targetFile;
                } else {
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info("apk download err");
        } finally {
            // Both streams are closed whether the download succeeded, threw, or returned early.
            try {
                if (fos != null)
                    fos.close();
                if (is != null)
                    is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Float... progress) {
        onDownloadProgress(progress);
    }

    @Override
    protected void onPostExecute(File apkFile) {
        onDownloadFinished(apkFile);
    }

    @Override
    protected File doInBackground(Void... voids) {
        return downloadApk(voids);
    }
}
