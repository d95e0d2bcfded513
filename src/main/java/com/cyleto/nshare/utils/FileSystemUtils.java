/*
 * Two FileFilters split a folder listing into directories and regular files, and both drop names
 * that start with a dot. A comparator orders either list by name, ignoring case, so "b.txt" comes
 * after "A.txt".
 */
package com.cyleto.nshare.utils;

import java.io.File;
import java.io.FileFilter;
import java.util.Comparator;

/**
 * Filters and order for listing a folder: its visible sub-folders and its visible files, by name.
 */
public class FileSystemUtils {
    private static final String HIDDEN_PREFIX = ".";

    public static FileFilter sDirFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            return file.isDirectory() && !file.getName().startsWith(HIDDEN_PREFIX);
        }
    };

    public static FileFilter sFileFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            return file.isFile() && !file.getName().startsWith(HIDDEN_PREFIX);
        }
    };

    public static Comparator<File> sComparator = new Comparator<File>() {
        @Override
        public int compare(File f1, File f2) {
            // Names that differ only in case compare as equal, so their order is left to the sort.
            return f1.getName().compareToIgnoreCase(f2.getName());
        }
    };
}
