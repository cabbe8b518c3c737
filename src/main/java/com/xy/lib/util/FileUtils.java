/*
 * Small file-system and asset helpers, each of which opens, uses and closes its own stream or
 * cursor, so calls share no state. The read helpers signal failure by returning null after
 * printing the stack trace, while writeFile and clearDirectory return nothing. getPathFromUri
 * chooses how to resolve a Uri by its scheme.
 */
package com.xy.lib.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.xy.lib.Charsets;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * File and asset helpers. Text is read and written in Charsets.charset.
 */
public class FileUtils {
    public static boolean isFileExist(String path) {
        // Uses isFile rather than exists, so a directory at the path gives false; a null path also
        // gives false.
        return path != null && new File(path).isFile();
    }

    /**
     * Deletes everything inside dir, subfolders included; dir itself stays.
     */
    public static void clearDirectory(String dir) {
        File[] files = new File(dir).listFiles();
        // listFiles gives null when dir does not exist, is not a directory or cannot be read;
        // nothing is deleted then.
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // The subfolder is emptied first because File.delete removes a directory only when
                // it is empty.
                clearDirectory(f.getPath());
            }
            // The delete result is ignored, so an entry that cannot be deleted is left behind
            // without notice.
            f.delete();
        }
    }

    /**
     * Overwrites the file, creating missing parent folders. Failures are only logged.
     */
    public static void writeFile(String path, String content) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is not checked; if it fails, opening the stream below throws and
            // the error is printed.
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            // FileOutputStream truncates an existing file, so the old content is replaced, not
            // appended to.
            out = new FileOutputStream(file);
            // content must not be null: the NullPointerException from getBytes is not caught here.
            out.write(content.getBytes(Charsets.charset));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Whole asset as text, null when it cannot be read.
     */
    public static String readAssetAsString(Context context, String name) {
        InputStream in = null;
        try {
            in = context.getAssets().open(name);
            // Bytes are collected first and decoded once at the end, so a multi-byte character
            // split across two 4 KB reads still decodes correctly.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString(Charsets.charset);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Asset lines without line ends, null when it cannot be read.
     */
    public static List<String> readAssetLines(Context context, String name) {
        BufferedReader reader = null;
        try {
            // readLine splits on \n, \r or \r\n; closing this reader also closes the asset stream
            // under it.
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(name), Charsets.charset));
            List<String> lines = new ArrayList<>();
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            // An empty asset gives an empty list, not null.
            return lines;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * A file: uri gives its path; a content: uri is looked up in the MediaStore data column.
     * Null when no file path can be found.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A relative uri has a null scheme, matches neither branch and gives null.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                // Asks only for the DATA column; a provider without it leaves the index at -1 or
                // throws, and both give null, as does an empty result where moveToFirst is false.
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index >= 0) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, including the early return from inside the try.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
