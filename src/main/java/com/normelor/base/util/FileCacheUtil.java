/*
 * Builds cache folder paths under one root on external storage and empties those folders. init
 * must run before getInstance, because getInstance only returns the instance init made and is null
 * until then; a later init replaces it with a new root. The four folder getters append a fixed
 * name to that root. deleteExternalAllCache removes what each folder holds, plus the app's
 * external cache folder, through FileHelper.deleteFile.
 */
package com.normelor.base.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Cache folders under <external storage>/<appDirName>/. Every path ends with "/".
 */
public class FileCacheUtil {

    private static FileCacheUtil fileCacheUtil;

    private String rootDir;

    private FileCacheUtil(String appDirName) {
        // Example: appDirName "demo" gives <storage path>/demo/, so getPicCacheDir returns
        // <storage path>/demo/pic/.
        rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + appDirName + "/";
    }

    /**
     * 必须在getInstance之前调用
     */
    public static void init(String appDirName) {
        fileCacheUtil = new FileCacheUtil(appDirName);
    }

    public static FileCacheUtil getInstance() {
        return fileCacheUtil;
    }

    public String getFileCacheDir() {
        return rootDir + "file/";
    }

    public String getPicCacheDir() {
        return rootDir + "pic/";
    }

    public String getVideoCacheDir() {
        return rootDir + "video/";
    }

    public String getVoiceCacheDir() {
        return rootDir + "voice/";
    }

    /**
     * 清空所有缓存目录（目录本身保留）及应用的外部缓存目录
     */
    public void deleteExternalAllCache(Context context) {
        deleteChildren(new File(getFileCacheDir()));
        deleteChildren(new File(getPicCacheDir()));
        deleteChildren(new File(getVideoCacheDir()));
        deleteChildren(new File(getVoiceCacheDir()));
        deleteChildren(context.getExternalCacheDir());
    }

    private void deleteChildren(File dir) {
        // A folder that is null, missing or not a directory makes listFiles give null and is
        // skipped; the folder itself is always kept.
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File file : files) {
                FileHelper.deleteFile(file.getAbsolutePath());
            }
        }
    }
}
