/*
 * Uploads locally cached log records to the server in batches on a timer. startUploadTimer
 * replaces any running Timer with a new one that first fires after 5 s and then every 30 s. Each
 * UploadTask run reads at most 20 records from LogDao, encrypts them as a JSON array with the
 * current time as the key, and sends them through AdApi.logEvent. Records are deleted only after
 * an OK result, so failed batches stay for the next run. The shared volatile uploading flag stops
 * a new run while an earlier request is still waiting for its callback.
 */
package com.bririrex.ad.service;

import android.os.Bundle;

import com.bririrex.ad.core.AdApi;
import com.bririrex.ad.db.LogDao;
import com.bririrex.ad.model2.CacheRecord;
import com.bririrex.ad.listener.IHttpResultListener;
import com.bririrex.ad.model.AdResult;
import com.bririrex.ad.util.CommonUtils;
import com.bririrex.ad.util.Logger;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

/**
 * 事件上报
 *
 */
public class EventUploader {
    /**
     * 单例持有类
     */
    static class InstanceHolder {
        /**
         * EventUploader
         */
        private static final EventUploader instance = new EventUploader();
    }

    /**
     * 定时上报任务Task
     */
    private class UploadTask extends TimerTask {
        /**
         * 待上报缓存
         */
        private List<CacheRecord> pendingRecords;

        @Override
        public void run() {
            // Timer runs the task on its own thread while the HTTP callback arrives later, so the
            // flag is what prevents two batches from overlapping.
            if (uploading) {
                Logger.info("Data is still being processed. Please wait later.");
                return;
            }

            uploading = true;

            int recordCount = LogDao.getInstance().getCount();
            if (recordCount > 0) {
                final int limit = 20;
                // The batch size is capped at the limit; for example, 57 stored records gives a
                // batch of 20, and 7 records gives a batch of 7.
                pendingRecords = LogDao.getInstance().queryLogs(recordCount < limit ? recordCount : limit);
                if (pendingRecords != null && pendingRecords.size() > 0) {
                    JSONArray logArray = new JSONArray();
                    for (CacheRecord record : pendingRecords) {
                        logArray.put(record.getInfo());
                    }
                    // The same time string serves as the encryption key for the data and is also
                    // sent with the request.
                    String key = String.valueOf(System.currentTimeMillis());
                    Bundle queryParams = new Bundle();
                    queryParams.putString("data", CommonUtils.encrypt(logArray.toString(), key));
                    queryParams.putString("", key);

                    AdApi.getInstance().logEvent(queryParams, new IHttpResultListener() {
                        @Override
                        public void onResult(AdResult result, Bundle params) {
                            if (result != null && result.isOK()) {
                                // Only the records sent in this batch are deleted, not any records
                                // logged while the request was in flight.
                                LogDao.getInstance().deleteLogs(pendingRecords);
                            }

                            // The flag is cleared whether or not the upload succeeded, so the next
                            // run retries the remaining records.
                            uploading = false;
                        }
                    });
                } else {
                    uploading = false;
                }
            } else {
                Logger.info("No data ");
                uploading = false;
            }
        }
    }

    /**
     * 正在上报标记，防止重复上报
     */
    private volatile boolean uploading = false;
    /**
     * 定时上报Timer
     */
    private Timer uploadTimer;

    public static EventUploader getInstance() {
        return EventUploader.InstanceHolder.instance;
    }

    private EventUploader() {

    }

    public void close() {
        if (uploadTimer != null) {
            // A cancelled Timer cannot be rescheduled; startUploadTimer creates a new one instead.
            uploadTimer.cancel();
        }
    }

    /**
     * 开启上报定时器，5s后首次触发，之后每30s触发一次上报任务
     */
    public synchronized void startUploadTimer() {
        // The previous timer is cancelled so that only one upload schedule runs at a time.
        if (uploadTimer != null) {
            uploadTimer.cancel();
        }
        uploadTimer = new Timer();

        uploadTimer.schedule(new UploadTask(), 5000, 1000 * 30);
    }
}
