/*
 * Downloads a URL into the Download folder of external storage through OkHttpUtils. It mirrors
 * progress in a notification keyed by the caller's id, then opens the package installer on the
 * finished file. One lazily created instance holds the context, the NotificationManager and the
 * download path. The constructor creates that path before any callback is built, since each
 * callback hands it to FileCallBack. Each download gets its own callback and notification builder,
 * so several ids can run side by side.
 */
package com.sylenor.xiaodong;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;
import okhttp3.Request;

public class DownloadUtils {
    private static DownloadUtils ourInstance;
    private Context mContext;
    private NotificationManager notificationManager;
    private String downloadPath;

    /**
     * Not synchronized; the context of the first call is kept for the life of the instance, and
     * later contexts are ignored.
     */
    public static DownloadUtils getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new DownloadUtils(context);
        }
        return ourInstance;
    }

    private DownloadUtils(Context context) {
        mContext = context;
        notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        createDownloadDirectory();
    }

    /**
     * The id serves both as the request tag and as the notification id, and the file name comes
     * from StringUtils.getFileName(url).
     */
    public void download(String url, int id) {
        OkHttpUtils.get().url(url).tag(id)
                .build().execute(new MyFileCallBack(StringUtils.getFileName(url), id));
    }


    private class MyFileCallBack extends FileCallBack {
        private int mId;
        private String mFileName;
        private int mPercent = 0;
        /**
         * One builder per download is reused by every callback, so each notify updates the same
         * notification rather than starting a fresh one.
         */
        private NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);

        public MyFileCallBack(String fileName, int id) {
            super(downloadPath, fileName);
            mId = id;
            mFileName = fileName;
        }

        @Override
        public void onBefore(Request request) {
            builder.setSmallIcon(android.R.drawable.stat_sys_download);
            builder.setTicker("开始下载...");
            builder.setContentTitle("正在下载" + mFileName);
            builder.setContentText("当前任务正准备下载,请稍候...");
            builder.setAutoCancel(true);
            //点击通知跳转内容
            Intent intent = new Intent(mContext, mContext.getClass());
            // Request code 0 is shared by all downloads, so FLAG_UPDATE_CURRENT makes each new
            // pending intent replace the previous one's extras.
            PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pIntent);
            notificationManager.notify(mId, builder.build());
        }

        @Override
        public void inProgress(float progress, long total) {
            // The fraction is turned into a whole percent, and the notification is reposted only
            // when it changes; progress 0.423 and 0.427 both give 42, so the second is skipped.
            if (mPercent != (int) (progress * 100)) {
                mPercent = (int) (progress * 100);
                builder.setContentText("当前进度:" + mPercent + "%");
                builder.setProgress(100, mPercent, false);
                notificationManager.notify(mId, builder.build());
            }
            // Once at 100, the notification is reposted on every further progress call, even when
            // the percent has not changed.
            if (mPercent == 100) {
                builder.setContentText("当前进度:" + mPercent + "%");
                builder.setProgress(100, mPercent, false);
                notificationManager.notify(mId, builder.build());
            }
        }

        @Override
        public void onError(Call call, Exception e) {
            // A failed download removes its notification for this id.
            notificationManager.cancel(mId);
        }

        @Override
        public void onResponse(File response) {
            Log.e(mContext.getPackageName(), "onResponse :" + response.getAbsolutePath());
            Toast.makeText(mContext, response.getName() + "下载完成", Toast.LENGTH_SHORT).show();
            //用来安装的
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // A FileProvider content URI lets the installer read the file; the authority has to
            // match a provider declared for the app.
            Uri uri = FileProvider.getUriForFile(mContext, "fenshu.jisuanqi.yuyin.fileProvider", response);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // NEW_TASK is needed because mContext need not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
            // A zero max with zero progress removes the progress bar from the notification.
            builder.setProgress(0, 0, false);
            builder.setContentIntent(pIntent);
            builder.setContentTitle(response.getName() + "下载完成");
            builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
            builder.setContentText("点击安装");
            // The installer opens at once, and the updated notification lets the user open it
            // again later.
            mContext.startActivity(intent);
            notificationManager.notify(mId, builder.build());
        }
    }

    private void createDownloadDirectory() {
        // The path is the external storage root plus a separator plus "Download"; mkdir creates
        // only that last level.
        downloadPath = Environment.getExternalStorageDirectory().getPath().concat(File.separator).concat("Download");
        File file = new File(downloadPath);
        if (!file.exists()) {
            file.mkdir();
        }
    }

}
