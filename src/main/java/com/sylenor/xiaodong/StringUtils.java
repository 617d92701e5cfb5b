/*
 * Takes a URL's last path segment as a file name and makes sure it ends in .apk.
 */
package com.sylenor.xiaodong;

public class StringUtils {


    public static String getFileName(String url) {
        String fileName = "";
        if (url.endsWith(".apk") || url.endsWith(".APK")) {
            fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
        } else {
            fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
            // long names lose their first two characters
            if (fileName.length() > 22) {
                fileName = fileName.substring(2, fileName.length());

                fileName = fileName.concat(".apk");
            } else {
                fileName = fileName.concat(".apk");
            }
        }
        return fileName;
    }

}
