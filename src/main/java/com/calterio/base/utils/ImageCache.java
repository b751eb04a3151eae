package com.calterio.base.utils;

import java.io.File;

/** Folder where downloaded images are kept, named by the MD5 of their URL. */
public class ImageCache {

    private static String sCachePath;

    public static void setCachePath(String dir) {
        sCachePath = dir;
        new File(dir).mkdirs();
    }

    public static File getCacheFile(String url) {
        return new File(sCachePath, StringUtils.md5(url));
    }
}
