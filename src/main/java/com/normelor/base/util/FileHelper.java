/*
 * Static file-system helpers for making folders, creating empty files, deleting recursively and
 * taking the last path segment.
 */
package com.normelor.base.util;

import java.io.File;
import java.io.IOException;

public class FileHelper {

    /**
     * 创建目录（含上级目录）
     */
    public static void CreateDir(String path) {
        new File(path).mkdirs();
    }

    /**
     * 创建空文件，上级目录不存在时一并创建
     *
     * @return 文件是否已创建
     */
    public static boolean createFile(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try {
            // createNewFile returns false, with no exception, when the file already exists.
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 删除文件；是目录时连同其中所有内容一起删除
     *
     * @return 是否删除成功
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        // listFiles is null for a plain file or a missing path, so only directories recurse;
        // children are removed depth first so each folder is empty by the time delete runs on it.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child.getAbsolutePath());
            }
        }
        return file.delete();
    }

    /**
     * @return 路径中最后一个"/"之后的文件名
     */
    public static String getName(String path) {
        // With no '/' lastIndexOf gives -1, so the whole path comes back; a path ending in '/'
        // gives an empty string.
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
