/*
 * Downloads an update APK into the external cache while a progress dialog is shown, then opens the
 * system installer for it. Creating the object shows the dialog and starts the download on a new
 * thread. That thread writes to the file from apkFile, stores a percentage in progress and posts
 * messages to handler: 1 for progress, 0 at end of stream, 2 on an I/O error. Message 0 hides the
 * bar and calls installApk, which launches the installer only when the file exists and carries the
 * same signatures as the running app. The dialog's cancel button sets cancelled, which ends the
 * loop without installing.
 */
package com.lorvidor.eatmelon.promote.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvidor.eatmelon.promote.R;
import com.lorvidor.eatmelon.promote.network.app.CheckLatestRsp;
import com.lorvidor.eatmelon.promote.util.FileCacheManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

public class AppUpdateDialog {
    private Context context;
    private CheckLatestRsp updateInfo;
    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * Set on the main thread by the cancel button and read by the download thread once per written
     * chunk.
     */
    private boolean cancelled = false;
    /**
     * Percentage written by the download thread and shown by the handler for message 1.
     */
    private int progress = 0;

    private Runnable downloadTask = new Runnable() {
        @Override
        public void run() {
            try {
                URL url = new URL(updateInfo.getUrl());
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // HttpURLConnection reports -1 here when the server gives no length.
                int fileLength = connection.getContentLength();
                InputStream input = connection.getInputStream();

                File file = new File(FileCacheManager.getInstance().getExternalCachePath());
                // mkdir creates only the last directory level, so the cache directory's parent
                // must already exist.
                if (!file.exists()) {
                    file.mkdir();
                }

                // apkFile throws IOException for a name that resolves outside the cache directory;
                // the outer catch then shows the failure text.
                file = apkFile();

                try (InputStream in = input; FileOutputStream output = new FileOutputStream(file)) {
                    byte data[] = new byte[1024];
                    int total = 0;

                    // stops without installing when cancelled from the dialog
                    do {
                        // At end of stream read returns -1, and Math.max keeps the total from
                        // shrinking. For example, 512000 of 2048000 bytes gives a progress of 25.
                        int count = input.read(data);
                        total += Math.max(count, 0);
                        // publishing the progress....
                        progress = (int) ((float) total / fileLength * 100);
                        handler.sendEmptyMessage(1);
                        if (count <= 0) {
                            handler.sendEmptyMessage(0);
                            // Returning here still closes both streams and disconnects through the
                            // try blocks.
                            return;
                        }
                        output.write(data, 0, count);
                    } while (!cancelled);
                } finally {
                    connection.disconnect();
                }
            } catch (MalformedURLException e) {
                // A malformed URL only prints the stack trace; the dialog text is left as it is.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(2);
            }
        }
    };

    /**
     * The no-argument Handler binds to the Looper of the thread that creates this object. The
     * constructor must run on a thread with a Looper, the main thread, for these view updates to
     * work.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    progressBar.setVisibility(View.INVISIBLE);
                    installApk();
                    break;
                case 1:
                    progressBar.setProgress(progress);
                    progressText.setText("下载中（" + progress + "%)");
                    break;
                case 2:
                    progressText.setText("下载失败");
                    break;
                default:
                    break;
            }
        }
    };

    public AppUpdateDialog(Context context, CheckLatestRsp updateInfo) {
        this.context = context;
        this.updateInfo = updateInfo;
        showProgressDialog();
    }

    private void showProgressDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_update_app_progress, null);
        progressBar = view.findViewById(R.id.downloading_progress_bar);
        progressText = view.findViewById(R.id.downloading_progress_text);
        builder.setView(view);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Only raises the flag; the download thread notices it after its next chunk.
                cancelled = true;
            }
        });

        builder.create().show();

        // The download starts only after the dialog exists, because the handler writes to
        // progressBar and progressText.
        startDownload();
    }

    private void startDownload() {
        new Thread(downloadTask).start();
    }

    /**
     * Resolves the server-given APK name inside the cache directory. Comparing canonical paths
     * with a trailing separator rejects names such as "../a.apk", and also sibling directories
     * that merely share the prefix. The download and the install both call this, so they use the
     * same path.
     */
    private File apkFile() throws IOException {
        File dir = new File(FileCacheManager.getInstance().getExternalCachePath());
        File file = new File(dir, updateInfo.getApkName());
        if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
            throw new IOException("apk name outside cache directory");
        }
        return file;
    }

    /**
     * Returns false when the archive cannot be parsed, has no signatures, or the package is not
     * found. Arrays.equals requires the same signatures in the same order.
     */
    private boolean hasSameSigner(File apk) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void installApk() {
        File file;
        try {
            file = apkFile();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (file.exists() && hasSameSigner(file)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(file.getAbsolutePath())), "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }
}
