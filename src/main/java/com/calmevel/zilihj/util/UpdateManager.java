/*
 * Downloads a new APK with a progress dialog and then hands it to the system installer.
 * confirmUpdate either asks the user first or, for a forced update, starts at once with the cancel
 * button hidden. upgrade shows the dialog and runs a DownloadTask that streams the file on a
 * background thread. The task reports progress, completion, failure and lack of space as messages
 * to a Handler, which updates or dismisses the dialog and, on success, opens the downloaded file.
 * A forced update leaves the dialog showing on error and on cancel.
 */
package com.calmevel.zilihj.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calmevel.zilihj.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新
 */
public class UpdateManager {

    /**
     * When true, error and cancel leave the progress dialog showing; confirmUpdate sets it before
     * any download starts.
     */
    private boolean isForceUpdate;
    private ZiProgressDialog progressDialog;
    private Handler handler;
    /**
     * Created anew by each confirmUpdate call, since an AsyncTask can be executed only once.
     */
    private DownloadTask task;
    /**
     * Message codes carried in msg.what from DownloadTask to the handler; the values only need to
     * be distinct.
     */
    private final static int UPDATE_MSG = 16;
    private final static int FINISHED = 17;
    private final static int ERROR = 18;
    private final static int NO_SPACE_LEFT = 19;
    private Activity context;
    private static final String FOLDER = Config.DOWNLOAD_DIRECTORY;
    private static final String LOCAL_FILE = Config.DOWNLOAD_FILE_NAME;

    private UpdateManager(Activity context) {
        this.context = context;
        init();
    }

    private void init() {
        progressDialog = new ZiProgressDialog(context);
        initProgressDialog();
        // The no-argument Handler binds to the current thread's Looper, so the manager must be
        // built on a thread with a Looper, normally the main thread, because these cases touch the
        // dialog and start an activity.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case UPDATE_MSG:
                        // arg1 holds the percentage; arg2, the byte count, is not read here.
                        progressDialog.setProgress(msg.arg1);
                        break;
                    case FINISHED:
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            // Resetting to 0 lets a later download in the same dialog start from
                            // an empty bar.
                            progressDialog.setProgress(0);
                        }
                        openFile((File) msg.obj);
                        break;
                    case ERROR:
                        // A forced update leaves the dialog on screen after a failure.
                        if (!isForceUpdate && progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog.setProgress(0);
                        }
                        break;
                    case NO_SPACE_LEFT:
                        ToastUtils.showShort("请确认sd卡有足够的存储空间");
                        break;
                }
            }
        };

    }

    private void initProgressDialog() {
        if (progressDialog==null)return;
        // Runs only when the dialog is cancelled through cancel(), because back press and outside
        // touch are turned off below.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (!isForceUpdate) {
                    progressDialog.dismiss();
                }
                // Cancelling the task leads to onCancelled, which closes the streams and deletes
                // the partial file.
                if (task != null)
                    task.cancel(true);
            }
        });
        progressDialog.setTitle("正在下载新版本");
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isForceUpdate) {
                    progressDialog.dismiss();
                }
                if (task != null)
                    task.cancel(true);
            }
        });
    }

    /**
     * Builds a fresh manager, dialog and handler on every call.
     */
    public static UpdateManager getInstance(Activity context) {
        return new UpdateManager(context);
    }

    public void confirmUpdate(String apkPath, boolean isForceUpdate) {
        // Creating the task deletes any earlier download file right away, even if the user then
        // declines.
        task = new DownloadTask(this);
        this.isForceUpdate = isForceUpdate;
        if (isForceUpdate) {
            forceUpdate(apkPath);
        } else {
            new AlertDialog.Builder(context).setTitle("发现新版本").setMessage("是否确认更新?").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    dialog.dismiss();
                    // The captured parameter is false on this branch, so the click goes to
                    // upgrade.
                    if (isForceUpdate) {
                        forceUpdate(apkPath);
                    } else {
                        upgrade(apkPath);
                    }
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        }
    }

    private void forceUpdate(String apkPath) {
        // An empty label hides the divider and clears the text, and the null listener removes the
        // cancel action.
        progressDialog.setCancelButton("", null);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        upgrade(apkPath);

    }

    private void upgrade(String apkPath) {
        progressDialog.show();
        // doInBackground runs off the main thread; progress and the result come back on the main
        // thread.
        task.execute(apkPath);
    }

    private void openFile(File apkFile) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // A file URI with the APK MIME type lets an installer activity handle it, and NEW_TASK
        // lets it start as its own task.
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    private static class ZiProgressDialog extends Dialog {
        private ProgressBar mProgress;
        private TextView mProgressTitle, mProgressCancel;
        private View divider;
        /**
         * progressMax mirrors the last setMax. currentProgress starts at -1 so that the first
         * setProgress is applied, even with 0.
         */
        private int progressMax = 0;
        private int currentProgress = -1;

        public ZiProgressDialog(Context context, int themeResId) {
            super(context, themeResId);
            init();
        }

        protected ZiProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
            init();
        }

        public ZiProgressDialog(Context context) {
            // Uses the DialogFullScreen style.
            this(context, R.style.DialogFullScreen);
        }


        /**
         * 初始化控件
         */
        public void init() {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.default_horizontal_progress_dialog, null, false);
            mProgress = (ProgressBar) view.findViewById(R.id.progress);
            divider = view.findViewById(R.id.divider);
            mProgressTitle = (TextView) view.findViewById(R.id.progress_title);
            mProgressCancel = (TextView) view.findViewById(R.id.cancel);
            setContentView(view);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        public int getMax() {
            if (checkProgressNull()) {
                return 0;
            }
            return mProgress.getMax();
        }

        public ZiProgressDialog setMax(int max) {
            if (checkProgressNull()) {
                return this;
            }
            this.progressMax = max;
            mProgress.setMax(max);
            return this;
        }

        public int getProgress() {
            if (checkProgressNull()) {
                return 0;
            }
            return mProgress.getProgress();
        }

        public ZiProgressDialog setProgress(int value) {
            // Equal repeated values are skipped, since many 10 KB chunks often map to the same
            // percent.
            if (checkProgressNull() || currentProgress == value) {
                return this;
            }
            currentProgress = value;

            mProgress.setProgress(value);
            changeSize();
            return this;

        }

        private void changeSize() {
            double mul = progressMax;
        }

        public ZiProgressDialog setTitle(String text) {
            if (mProgressTitle != null) {
                mProgressTitle.setText(text);
            }
            return this;
        }

        public ZiProgressDialog setCancelButton(String text, View.OnClickListener listener) {
            if (mProgressCancel == null) {
                return this;
            }
            // A non-empty label shows the divider; an empty one makes it INVISIBLE, which keeps
            // its space in the layout.
            if (!TextUtils.isEmpty(text)) {
                if (divider.getVisibility() != View.VISIBLE) {
                    divider.setVisibility(View.VISIBLE);
                }
                mProgressCancel.setText(text);
            } else {
                if (divider.getVisibility() != View.INVISIBLE) {
                    divider.setVisibility(View.INVISIBLE);
                }
                mProgressCancel.setText("");
            }
            mProgressCancel.setOnClickListener(listener);
            return this;
        }

        private boolean checkProgressNull() {
            // Guards every progress call against a bar that init did not find.
            return mProgress == null;
        }
    }

    private static class DownloadTask extends AsyncTask<String, Integer, Boolean> {

        private UpdateManager manager;

        private DownloadTask(UpdateManager manager) {
            this.manager = manager;
            // Removing any old file here means each download writes into an empty file.
            file = new File(FOLDER, LOCAL_FILE);
            if (file.exists()) file.delete();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            closeStream();
            file.delete();
        }

        private InputStream is;
        private File file;
        private RandomAccessFile fos;
        private int currentSize = 0;
        private int totalSize = 0;

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                connection.setRequestMethod("GET");
                // Only the read timeout is set; connecting uses the connection's default.
                connection.setReadTimeout(5000);

                if (connection.getResponseCode() == 200) {
                    totalSize = connection.getContentLength();
                    // getUsableStorage returns -1 when external storage is not mounted, so any
                    // non-negative length fails this check, and the download stops with
                    // NO_SPACE_LEFT followed by ERROR.
                    if (totalSize > UpdateManager.getUsableStorage()) {
                        manager.handler.sendEmptyMessage(NO_SPACE_LEFT);
                        throw new Exception("空间不足，无法完成下载");

                    }
                    file = new File(FOLDER);
                    if (!file.exists()) {
                        file.mkdirs();
                    }

                    file = new File(FOLDER, LOCAL_FILE);
                    if (!file.exists())
                        file.createNewFile();
                    // Mode rwd writes each chunk's content through to storage synchronously.
                    fos = new RandomAccessFile(file, "rwd");
                    is = connection.getInputStream();
                    int len;
                    byte[] buffer = new byte[1024 * 10];
                    while ((len = is.read(buffer)) != -1) {

                        fos.write(buffer, 0, len);
                        currentSize += len;
                        // Whole-percent progress: after 102,400 of 2,000,000 bytes, 102400 * 100 /
                        // 2000000 is 5.12, cast to 5.
                        publishProgress((int) (currentSize * 100.0f / (float) totalSize));

                    }

                } else {
                    ToastUtils.showShort("网络错误，请重试");
                    throw new Exception("网络错误，请重试");
                }
            } catch (Exception e) {
                // Every failure ends here, including the no-space and non-200 cases thrown above:
                // streams are closed, ERROR is sent, the partial file is removed and false is
                // returned.
                e.printStackTrace();

                closeStream();

                Message msg = Message.obtain();
                msg.what = ERROR;
                manager.handler.sendMessage(msg);
                closeStream();
                if (file != null) {
                    file.delete();
                }
                return false;
            }

            return true;
        }

        @Override
        protected void onProgressUpdate(Integer[] values) {
            super.onProgressUpdate(values);
            Message msg = Message.obtain();
            msg.what = UPDATE_MSG;
            msg.arg1 = values[0];
            msg.arg2 = currentSize;
            manager.handler.sendMessage(msg);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // A false result sends nothing here because the catch block already posted ERROR.
            if (aBoolean) {
                Message msg = Message.obtain();
                msg.what = FINISHED;
                msg.obj = file;
                manager.handler.sendMessage(msg);
            }
        }

        /**
         * Closes the input and the file in separate try blocks, so a failure closing one still
         * closes the other.
         */
        private void closeStream() {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {

                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Returns free bytes on the external storage root, or -1 when it is not mounted.
     */
    private static long getUsableStorage() {

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            File path = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(path.getPath());
            long blockSize = statFs.getBlockSize();
            long blocks = statFs.getAvailableBlocks();

            // The product is computed as long, so large volumes fit: 1,000,000 blocks of 4096
            // bytes is 4,096,000,000, past the int limit.
            long availableSpare = blocks * blockSize;

            return availableSpare;
        } else {
            return -1;
        }
    }
}
