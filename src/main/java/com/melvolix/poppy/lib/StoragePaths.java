/*
 * Builds the app's directory layout as static path strings under the storage root reported by
 * AppUtils, and deletes a file or a directory tree by path. deleteRecursively removes children
 * depth-first before their parent, because a directory must be empty before it can be deleted.
 */
package com.melvolix.poppy.lib;

import android.text.TextUtils;

import java.io.File;

public class StoragePaths {
    /**
     * Evaluated once when the class loads, so MApplication must already have an instance by then.
     * The fields are public and not final, so a later assignment to rootDir does not update the
     * paths derived from it.
     */
    public static String rootDir = AppUtils.getStorageDir(MApplication.getInstance());
    public static String kacaDir = rootDir + "/kaca";
    public static String videoDir = kacaDir + "/video";
    public static String hallDir = videoDir + "/hall";
    public static String mySpaceDir = videoDir + "/myspace";
    public static String friendSpaceDir = videoDir + "/friendspace";
    public static String freshImageDir = videoDir + "/freshimage";
    public static String chatDir = videoDir + "/chat";
    public static String databaseDir = kacaDir + "/database";
    public static String errorDir = kacaDir + "/error";

    public static void deleteRecursively(String strPath) {
        if (TextUtils.isEmpty(strPath)) {
            return;
        }

        File file = new File(strPath);
        if (!file.exists()) {
            return;
        }

        if (file.isFile()) {
            file.delete();
            return;
        }

        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // listFiles gives null when the directory cannot be read; the delete is still
            // attempted in that case.
            if (files == null || files.length == 0) {
                file.delete();
                return;
            }

            for (File f : files) {
                deleteRecursively(f.getAbsolutePath());
            }

            file.delete();
        }
    }
}
