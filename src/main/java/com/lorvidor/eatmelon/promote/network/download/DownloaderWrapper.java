/*
 * Downloads one video's file to its local path and keeps the downloading flag in step with the
 * work. startDownloading runs an inner AsyncTask; if the play URL answers HTTP 403, the task sets
 * is403. When that task completes, postVideo fetches fresh video data through the encrypted
 * single-video endpoint on the EMVolleyOneVid queue and restarts the download with it. Only
 * outcomes other than a 403 reach the listener, and a failed refetch just clears the flag.
 * stopDownloading cancels both the pending refetch, found by the video id used as its Volley tag,
 * and the running task.
 */
package com.lorvidor.eatmelon.promote.network.download;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.lorvidor.eatmelon.promote.network.EMVolleyOneVid;
import com.lorvidor.eatmelon.promote.network.EncryptedNetworkCommunicator;
import com.lorvidor.eatmelon.promote.network.EncryptedReq;
import com.lorvidor.eatmelon.promote.network.NetworkCommunicator;
import com.lorvidor.eatmelon.promote.network.NetworkRsp;
import com.lorvidor.eatmelon.promote.network.video.feed.VideoData;
import com.lorvidor.eatmelon.promote.network.video.one.VideoOneReq;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/*
        包装 VideoDownloader 的操作。当返回 status == 403 的时候，会进行异步再请求！
 */
public class DownloaderWrapper {
    /**
     * The current task: replaced on every start and set to null by stopDownloading.
     */
    private VideoDownloader mDownloader;
    private VideoData mVideo;
    /**
     * Written on the background thread in doInBackground and read in onPostExecute on the main
     * thread, where it chooses between refetching and reporting.
     */
    private boolean is403 = false;
    private Context mContext;
    private String mUdid;
    /**
     * True from startDownloading until cancellation, a non-403 completion, a refetch error or
     * stopDownloading; it stays true through a 403 refetch and restart.
     */
    private boolean isDownloading = false;

    public boolean isDownloading() {
        return isDownloading;
    }

    public void setDownloading(boolean downloading) {
        isDownloading = downloading;
    }

    private DownloaderListener listener;
    public DownloaderWrapper(Context ctx, String udid, VideoData video, DownloaderListener listener) {
        this.mContext = ctx;
        this.mUdid = udid;
        this.mVideo = video;
        this.listener = listener;
        // Uses the single-video queue, so stopDownloading can cancel the refetch there by its tag.
        requestQueue = EMVolleyOneVid.getInstance(mContext);
    }

    public void startDownloading() {
        // Reset so that a flag left by an earlier 403 does not send this run into a refetch.
        is403 = false;
        mDownloader  = new VideoDownloader() {
            @Override
            protected void onCancelled() {
                isDownloading = false;
                if (listener != null)
                    listener.onCancelled();
            }

            @Override
            protected void onPostExecute(Boolean[] result) {
                // A 403 result is never reported: the listener sees only the outcome of the
                // retried download, and gets no call at all if the refetch fails.
                if (is403) {
                    postVideo();
                }else {
                    isDownloading = false;
                    if (listener != null) {
                        listener.onPostExecute(result);
                    }
                }

            }
        };
        // Passes one video, so the task's result array has exactly one entry.
        mDownloader.execute(mVideo);
        isDownloading = true;
    }

    public void stopDownloading() {
        // videoId is set only once postVideo has run; before that there is no refetch request to
        // cancel.
        if (videoId != null)
            requestQueue.cancelAll(videoId);
        // Requires an earlier startDownloading, since mDownloader is null otherwise and after a
        // previous stop. Disconnecting breaks a blocking read, and cancel(true) makes the copy
        // loop stop at its next isCancelled check.
        mDownloader.stopConnection();
        mDownloader.cancel(true);
        mDownloader = null;
        isDownloading = false;
    }

    /**
     * postVideo's reply replaces the video here before the restart, so the next task uses the
     * returned play URL.
     */
    public void setVideo(VideoData video) {
        this.mVideo = video;
    }

    public VideoData getVideo() {
        return mVideo;
    }

    public void setReady(boolean ready) {
        mVideo.setReady(ready);
    }

    public boolean isReady() {
        return mVideo.isReady();
    }

    public void deleteCache() {
        // Removes the file at the local path and marks the video not ready; the result of delete
        // is not checked.
        File file = new File(mVideo.getLocalUrl());
        file.delete();
        mVideo.setReady(false);
    }

    public void increasePlayNum() {
        mVideo.increasePlayNum();
    }

    public String getLocalUrl() {
        return mVideo.getLocalUrl();
    }

    public String getPlayUrl() {
        return mVideo.getPlayUrl();
    }

    public String getLogo() {
        return mVideo.getLogo();
    }

    public long getVid() {
        return mVideo.getVid();
    }

    private void postVideo() {
        is403 = false;
        // A new communicator is built for each refetch; its onReturn swaps in the returned
        // VideoData and starts a fresh download task.
        mVideoOneComm = new EncryptedNetworkCommunicator<VideoData>(mUdid, requestQueue,
                "http://test.api.example/api/video/get/one/", VideoData.class) {

            @Override
            public void onReturn(NetworkRsp<VideoData> rsp) {
                setVideo(rsp.getData());
                startDownloading();
            }

            @Override
            public void onError(VolleyError error) {
                // A failed refetch ends the download with no listener callback.
                isDownloading = false;
            }
        };

        // The vid doubles as the Volley tag, so stopDownloading can cancel this request with
        // cancelAll.
        videoId = getVid();
        mVideoOneComm.post(new EncryptedReq<VideoOneReq>(mUdid,
                new VideoOneReq(videoId)), videoId);
    }

    /**
     * Inner class, so it can set the wrapper's is403; unlike the top-level VideoDownloader, it
     * stops at a 403 before reading any body.
     */
    public class VideoDownloader extends AsyncTask<VideoData, Integer, Boolean[]> {

        /**
         * The last opened connection, kept in a field so that stopConnection can disconnect it
         * from another thread.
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

            // Each video gets its own connection and result slot, and an I/O failure marks only
            // that slot false. A 403 instead returns at once, leaving any later slots null.
            for (int j = 0; j < videos.length; j++) {
                VideoData video = videos[j];

                try {
                    URL url = new URL(video.getPlayUrl());

                    connection = (HttpURLConnection) url.openConnection();
                    connection.connect();

                    if (connection.getResponseCode() == 403) {
                        DownloaderWrapper.this.is403 = true;
                        result[j] = false;
                        return result;
                    } else {
                        // The status is logged at error level for every non-403 response,
                        // including successes; a status of 400 or more makes getInputStream throw
                        // an IOException, handled below.
                        Log.e(TAG, "connection.getResponseCode() " + connection.getResponseCode());
                        InputStream input = new BufferedInputStream(connection.getInputStream(), 8192);

                        // 如果文件已存在，则删除之
                        File local = new File(video.getLocalUrl());
                        if (local.exists()) {
                            local.delete();
                        }

                        // 如果目录不存在，则创建之
                        File dir = local.getParentFile();
                        // getParentFile is null for a bare file name, so the local path must
                        // include a directory.
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }

                        // 本地文件名, closed with the connection whatever happens
                        try (OutputStream output = new FileOutputStream(video.getLocalUrl())) {
                            int count;
                            byte data[] = new byte[1024];
                            // Copies in 1 KB chunks and checks for cancellation before each write,
                            // so at most the chunk just read is dropped.
                            while ((count = input.read(data)) != -1) {
                                if (isCancelled()) {
                                    break;
                                }

                                output.write(data, 0, count);
                            }

                            // flushing output
                            output.flush();
                        }

                        // A cancelled download leaves a partial file on disk that is not marked
                        // ready.
                        if (isCancelled()) {
                            // 文件下载取消
                            result[j] = false;
                        } else {
                            // Marks the shared VideoData ready from the background thread; the
                            // wrapper's isReady reads this flag.
                            video.setReady(true);
                            result[j] = true;
                        }

                    }
                } catch (IOException e) {
                    // Catches a malformed URL, connect failures, HTTP error statuses raised by
                    // getInputStream, and disk write errors.
                    e.printStackTrace();
                    result[j] = false;
                } finally {
                    // Disconnects after every attempt, success or failure; stopConnection may also
                    // call disconnect on the same object.
                    if (connection != null)
                        connection.disconnect();
                }
            }

            return result;
        }
    }

    /**
     * Tag of the last refetch request; null until postVideo first runs.
     */
    Long videoId;
    private NetworkCommunicator<VideoData> mVideoOneComm;
    /**
     * Set in the constructor to the EMVolleyOneVid queue.
     */
    RequestQueue requestQueue;
}
