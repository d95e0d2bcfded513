package com.cyleto.nshare.utils;

import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.cyleto.nshare.R;

import java.io.File;

public class FileHelper {

    /**
     * Search matches by keyword only; the other categories match by their extension list.
     */
    public enum FileCategory {
        Doc, Zip, Ebook, Search
    }

    private static final String[] DOC_EXTS = {"doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt"};
    private static final String[] ZIP_EXTS = {"zip", "rar", "7z", "tar", "gz"};
    private static final String[] EBOOK_EXTS = {"epub", "umd", "chm", "mobi"};

    /**
     * The WHERE clause over MediaStore.Files for a category, narrowed to paths holding the
     * keyword when one is given. Search takes every file whose path holds the keyword.
     */
    public static String buildSelectionByCategory(FileCategory fc, String keyword) {
        String[] exts;
        switch (fc) {
            case Doc:
                exts = DOC_EXTS;
                break;
            case Zip:
                exts = ZIP_EXTS;
                break;
            case Ebook:
                exts = EBOOK_EXTS;
                break;
            default:
                exts = new String[0];
                break;
        }
        String data = MediaStore.Files.FileColumns.DATA;
        StringBuilder sb = new StringBuilder();
        for (String ext : exts) {
            // For Zip this builds "(_data LIKE '%.zip' OR … OR _data LIKE '%.gz')". SQLite's LIKE
            // ignores ASCII case, so ".ZIP" matches too.
            sb.append(sb.length() == 0 ? "(" : " OR ").append(data).append(" LIKE '%.").append(ext).append("'");
        }
        if (sb.length() > 0) {
            sb.append(")");
        }
        // Search with no keyword yields an empty string.
        if (keyword != null && keyword.length() > 0) {
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            // The callers pass no selection arguments, so quotes are doubled here.
            sb.append(data).append(" LIKE '%").append(keyword.replace("'", "''")).append("%'");
        }
        return sb.toString();
    }

    /**
     * The MIME type of a file by its extension, any type when unknown; never null.
     */
    public static String getMIMEType(File file) {
        // Lowercased so "PDF" and "pdf" map to the same type.
        String ext = FileUtils.getFileExtension(file.getName()).toLowerCase();
        // Checked before MimeTypeMap, so an APK always gets the package-archive type.
        if (ext.equals("apk")) {
            return "application/vnd.android.package-archive";
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type != null ? type : "*/*";
    }

    public static int getDefaultIconByMime(String mimetype) {
        if (mimetype.startsWith("audio")) {
            return R.drawable.media_pink;
        } else if (mimetype.contains("package")) {
            return R.drawable.apk_default;
        } else if (mimetype.contains("zip") || mimetype.contains("rar") || mimetype.contains("compressed")) {
            return R.drawable.zip_icon;
        }
        return R.drawable.file_unkown_icon;
    }
}
