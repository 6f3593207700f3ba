/*
 * Resolves a content, document or file Uri to a filesystem path string, returning "" when it
 * cannot. getRealPath picks a branch by document authority or scheme. For media and download
 * documents it builds a content Uri and a row selection, which queryDataColumn looks up in the
 * DATA column.
 */
package com.dradator.shopcore.utils;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Android 各版本 Uri 路径解析工具
 */
public final class UriPathUtil {

    /**
     * Returns the DATA value of the first row. It returns "" when the cursor is null or empty, or
     * when the column is missing and getColumnIndexOrThrow throws IllegalArgumentException. A row
     * whose DATA is null yields null.
     */
    public static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = { MediaStore.MediaColumns.DATA };

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                return cursor.getString(index);
            }
        } catch (IllegalArgumentException e) {
            return "";
        } finally {
            // The finally block closes the cursor on every path, including the early returns.
            if (cursor != null) {
                cursor.close();
            }
        }

        return "";
    }

    @SuppressLint("NewApi")
    public static String getRealPath(Context context, Uri uri) {
        context = context.getApplicationContext();

        if (DocumentsContract.isDocumentUri(context, uri)) {
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                String docId = DocumentsContract.getDocumentId(uri);
                // A document id such as "primary:DCIM/a.jpg" splits into the volume "primary" and
                // the relative path "DCIM/a.jpg".
                String[] split = docId.split(":");
                String type = split[0];
                String path;

                // Volumes other than primary leave this branch and reach the final return "".
                if ("primary".equalsIgnoreCase(type)) {
                    // The path is relative to the storage root on every version.
                    path = Environment.getExternalStorageDirectory() + "/" + split[1];
                    return path;
                }
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                String id = DocumentsContract.getDocumentId(uri);
                Uri contentUri = Uri.parse("content://downloads/public_downloads");
                // If the id is null, contentId stays 0 and row 0 is queried.
                long contentId = 0;

                if (id != null) {
                    try {
                        String str = id.trim();
                        // the id may carry an extension, e.g. "608710363.jpg"
                        if (str.contains(".")) {
                            contentId = Long.parseLong(str.substring(0, str.lastIndexOf(".")));
                        } else {
                            contentId = Long.parseLong(str);
                        }
                    } catch (Exception exception) {
                        // an unparsable id (e.g. "raw:..." or "msf:...") names no public_downloads row
                        return "";
                    }
                }

                contentUri = ContentUris.withAppendedId(contentUri, contentId);

                return queryDataColumn(context, contentUri, null, null);
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // An id such as "image:42" gives the type "image" and the row id "42", which is
                // used as the _id selection argument.
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                String type = split[0];
                Uri contentUri = null;

                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    // other media documents, such as "document:rowId", are rows of the files table
                    contentUri = MediaStore.Files.getContentUri("external");
                }

                String selection = "_id=?";
                String[] selectionArgs = new String[] { split[1] };

                return queryDataColumn(context, contentUri, selection, selectionArgs);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // For this authority the last path segment is returned as the path, without any query.
            if ("com.google.android.apps.photos.content".equals(uri.getAuthority())) {
                return uri.getLastPathSegment();
            }

            // Any other content Uri is queried directly for its DATA column.
            return queryDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // A file Uri already carries its path.
            return uri.getPath();
        }

        return "";
    }

}
