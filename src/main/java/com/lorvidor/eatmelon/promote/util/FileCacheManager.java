/*
 * A lazily created singleton that holds the app's internal and external cache directories; init
 * must run before any path, size or clear call. It sums the size of both caches, counting the
 * external one only when storage is mounted, and formats byte counts as KB, MB, GB or TB text.
 * Clearing keeps only the ten most recently modified .mp4 files in each cache directory. A static
 * copyFile helper copies one file to another path.
 */
package com.lorvidor.eatmelon.promote.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileCacheManager {
    private static FileCacheManager instance = null;
    private static Long MAX_CACHE_SIZE = new Long(100 * 1024);

    private File internalCacheDir;
    private File externalCacheDir;

    private FileCacheManager() {
    }

    public static FileCacheManager getInstance() {
        // The first caller creates the instance; there is no locking.
        if (instance == null) {
            instance = new FileCacheManager();
        }
        return instance;
    }

    public void init(Context context) {
        internalCacheDir = context.getCacheDir();
        // getExternalCacheDir can return null when shared storage is unavailable.
        externalCacheDir = context.getExternalCacheDir();
    }

    public String getInternalCachePath() {
        // Ends with a separator, unlike getExternalCachePath.
        return internalCacheDir.getPath() + "/";
    }

    // 分享视频的保存路径
    public String getShareVideoPath(long id) {
        return "/sdcard/DCIM/sharevideo" + id + ".mp4";
    }

    public String getExternalCachePath() {
        return externalCacheDir.getPath();
    }

    public static void copyFile(String oldPath, String newPath) {
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldFile = new File(oldPath);
            // A missing source copies nothing; an existing target is overwritten, and errors are
            // printed, not thrown.
            if (oldFile.exists()) { // 文件存在时
                try (InputStream inStream = new FileInputStream(oldPath); // 读入原文件
                     FileOutputStream fs = new FileOutputStream(newPath)) {
                    byte[] buffer = new byte[1444];
                    while ( (byteread = inStream.read(buffer)) != -1) {
                        bytesum += byteread; // 字节数 文件大小
                        fs.write(buffer, 0, byteread);
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getTotalCacheSize() {
        long totalSize = 0;
        // The internal cache is always counted; the external one only while storage is mounted.
        totalSize += calculateSize(internalCacheDir);
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            totalSize += calculateSize(externalCacheDir);
        }
        return formatSize(totalSize);
    }

    public void clearCache() {
        // Deletes only .mp4 files beyond the newest ten; nothing else is removed.
        trimOldVideos(internalCacheDir);

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            trimOldVideos(externalCacheDir);
        }
    }

    /**
     * depth traversal calculates the size of the folder
     *
     * @param dir directory
     */
    public static long calculateSize(File dir) {
        long size = 0;
        try {
            File[] files = dir.listFiles();
            // listFiles returns null for a missing or unreadable directory; the resulting
            // exception is caught and the size summed so far is returned.
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    size = size + calculateSize(files[i]);
                } else {
                    size = size + files[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * @param size file size to be formatted
     * @return formatted file size
     */
    public static String formatSize(double size) {
        double kiloByte = size / 1024;
        // Below 1024 bytes the text is "0K". For example, 1536 bytes gives a kiloByte of 1.5 and
        // the text "1.50KB"; each larger unit divides by 1024 again.
        if (kiloByte < 1) {
            return "0K";
        }

        double megaByte = kiloByte/ 1024;
        if (megaByte < 1) {
            BigDecimal result = new BigDecimal(Double.toString(kiloByte));
            return result.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result = new BigDecimal(Double.toString(megaByte));
            return result.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result = new BigDecimal(Double.toString(gigaByte));
            return result.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }

        BigDecimal result = new BigDecimal(teraBytes);
        return result.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                + "TB";
    }

    private static FileFilter mp4Filter = new FileFilter() {

        @Override
        public boolean accept(File pathname) {
            // Lowercased first, so ".MP4" also matches.
            return pathname.getName().toLowerCase().endsWith(".mp4");
        }
    };

    public static void trimOldVideos(File dir) {
        File[] videoFiles;
        // The directory must exist and be readable, since the loop below iterates the array
        // directly.
        videoFiles = dir.listFiles(mp4Filter);
        ArrayList<File> myFiles = new ArrayList<>();
        for (File video : videoFiles) {
            myFiles.add(video);
        }

        // Newest first, so the files to delete sit at the end.
        Collections.sort(myFiles, new ModifiedTimeComparator());

        if (myFiles.size() > 10) {
            // For example, 13 videos delete indices 10 to 12, which are the three oldest.
            List<File> files = myFiles.subList(10, myFiles.size());
            for (File file : files) {
                file.delete();
            }
        }
    }

    private static class ModifiedTimeComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareModified((File) lhs, (File) rhs);
        }

        public int compareModified(File lhs, File rhs) {
            // The arguments are swapped to sort in descending modification time.
            return Long.compare(rhs.lastModified(), lhs.lastModified());
        }
    }
}
