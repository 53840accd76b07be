/*
 * Background task that downloads each given video's play URL to its local path, replacing any
 * existing file. It returns one Boolean per video: true once the file is fully written and the
 * video is marked ready, false on cancellation or any I/O error. stopConnection lets the caller
 * break a blocking read from outside the task. It has no separate 403 path: that status fails in
 * getInputStream like other HTTP errors.
 */
package com.lorvidor.eatmelon.promote.network.download;

import android.os.AsyncTask;
import android.util.Log;

import com.lorvidor.eatmelon.promote.network.video.feed.VideoData;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VideoDownloader extends AsyncTask<VideoData, Integer, Boolean[]> {

    /**
     * Connection for the video being fetched; it is overwritten on each loop pass, so
     * stopConnection affects only the current video.
     */
    HttpURLConnection connection;

    String TAG = "VideoDownloader";

    public void stopConnection() {
        if (connection != null)
            connection.disconnect();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected final Boolean[] doInBackground(VideoData... videos) {
        // 视频文件下载
        Boolean[] result = new Boolean[videos.length];

        // Each video gets its own connection and result slot, and a failure marks only that slot
        // false before moving on to the next.
        for (int j = 0; j < videos.length; j++) {
            VideoData video = videos[j];

            try {
                URL url = new URL(video.getPlayUrl());

                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // Logs the status for every response; a code of 400 or more makes getInputStream
                // throw an IOException, which gives false for that video.
                Log.e(TAG, "connection.getResponseCode() " + connection.getResponseCode());
                InputStream input = new BufferedInputStream(connection.getInputStream(), 8192);

                // 如果文件已存在，则删除之
                File local = new File(video.getLocalUrl());
                if (local.exists()) {
                    local.delete();
                }

                // 如果目录不存在，则创建之
                File dir = local.getParentFile();
                // getParentFile is null for a bare file name, so the local path must include a
                // directory.
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                // 本地文件名, closed with the connection whatever happens
                try (OutputStream output = new FileOutputStream(video.getLocalUrl())) {
                    int count;
                    byte data[] = new byte[1024];
                    // Copies in 1 KB chunks and checks for cancellation before each write, so at
                    // most the chunk just read is dropped.
                    while ((count = input.read(data)) != -1) {
                        if (isCancelled()) {
                            break;
                        }

                        output.write(data, 0, count);
                    }

                    // flushing output
                    output.flush();
                }

                // A cancelled download leaves a partial file on disk that is not marked ready.
                if (isCancelled()) {
                    // 文件下载取消
                    result[j] = false;
                } else {
                    // Sets the ready flag on the caller's VideoData object from the background
                    // thread.
                    video.setReady(true);
                    result[j] = true;
                }
            } catch (IOException e) {
                // Catches a malformed URL, connect failures, HTTP error statuses and disk write
                // errors, and records false for that video.
                e.printStackTrace();
                result[j] = false;
            } finally {
                // Disconnects after every attempt, success or failure, whether or not
                // stopConnection has already done so.
                if (connection != null)
                    connection.disconnect();
            }
        }

        return result;
    }
}
