/*
 * Callbacks that DownloaderWrapper forwards when a download task is cancelled or finishes with its
 * per-video results.
 */
package com.lorvidor.eatmelon.promote.network.download;

public interface DownloaderListener {
    public void onCancelled();
    public void onPostExecute(Boolean[] result);
}
