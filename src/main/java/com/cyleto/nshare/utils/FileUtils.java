package com.cyleto.nshare.utils;

public class FileUtils {

    /**
     * The extension without its dot, or "" when the name has none.
     */
    public static String getFileExtension(String path) {
        if (path == null) {
            return "";
        }
        // Only the last path segment counts, so "/a.b/c" has no extension and "x.tar.gz" gives
        // "gz".
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * The name with the characters a file system refuses replaced by the given text.
     */
    public static String genValidateFileName(String name, String replacement) {
        // For example, "a:b?.txt" with "_" gives "a_b_.txt". A "$" or "\" in the replacement is
        // special to replaceAll.
        return name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", replacement);
    }
}
