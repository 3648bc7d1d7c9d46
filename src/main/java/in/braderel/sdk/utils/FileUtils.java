/*
 * Makes uniquely named temp files under a subfolder of the app cache dir, turns files into
 * FileProvider content URIs, and reads a file-path URI into a Base64 string. getTemporaryMediaFile
 * gets its directory from getOrCreateFolder. Failures are logged and returned as null rather than
 * thrown.
 */
package in.braderel.sdk.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * Names follow IMG_<timestamp><random digits>.jpeg inside cacheDir/folderName.
     */
    public static File getTemporaryImageFile(Context context, String folderName) {
        return getTemporaryMediaFile(context, folderName, "IMG_", ".jpeg");
    }

    public static File getTemporaryMediaFile(Context context, String folderName, String mediaPrefix, String mediaSuffix) {

        File folder = getOrCreateFolder(context, folderName);
        // Millisecond timestamp. createTempFile also inserts random digits after the prefix, so
        // two calls in the same millisecond still get distinct names.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss.SSS").format(new Date());
        String fileName = mediaPrefix + timeStamp;
        Log.d(TAG, "folderName: " + fileName);
        File file = null;
        try {
            // If getOrCreateFolder returned null, createTempFile falls back to the default
            // temporary-file directory. On IOException the method returns null.
            file = File.createTempFile(
                    fileName,  /* prefix */
                    mediaSuffix,         /* suffix */
                    folder      /* directory */
            );
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "Error : " + e);
        }
        return file;
    }

    /**
     * The authority must match a FileProvider declared in the manifest. The file must also
     * lie under one of its configured paths, or getUriForFile throws IllegalArgumentException.
     */
    public static Uri getContentUri(Context context, String authority, File file) {
        return FileProvider.getUriForFile(
                context,
                authority,
                file
        );
    }

    public static int getFileSizeInKB(File file) {
        long fileSizeInBytes = file.length();
        // Integer division truncates: 1536 bytes gives 1 KB, and anything under 1024 bytes gives
        // 0. A value beyond int range makes parseInt throw NumberFormatException.
        long fileSizeInKB = fileSizeInBytes / 1024;
        return Integer.parseInt(String.valueOf(fileSizeInKB));
    }

    public static String getBase64String(Uri fileUri) {
        String base64 = null;
        // The URI path is read directly as a file path. A content URI therefore yields a path with
        // no such file, and the method returns null.
        String filePath = fileUri.getPath();
        if (filePath != null) {
            File file = new File(fileUri.getPath());
            // The buffer is sized from file.length(), so readFully must fill exactly that many
            // bytes. A file that shrinks before it is read ends in EOFException and a null result.
            byte[] byteArray = new byte[(int) file.length()];

            BufferedInputStream bufferedInputStream = null;
            try {
                bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
            } catch (FileNotFoundException e) {
                Log.d(TAG, "getBase64String error : " + e.getMessage());
                e.printStackTrace();
                return null;
            }

            try (DataInputStream dataInputStream = new DataInputStream(bufferedInputStream)) {
                dataInputStream.readFully(byteArray);
            } catch (IOException e) {
                Log.d(TAG, "getBase64String error : " + e.getMessage());
                e.printStackTrace();
                return null;
            }
            // Base64.DEFAULT wraps the output with line breaks; an empty file gives an empty
            // string.
            base64 = Base64.encodeToString(byteArray, Base64.DEFAULT);
        } else
            Log.d(TAG, "getBase64String file path is null");

        return base64;
    }

    private static File getOrCreateFolder(Context context, String folderName) {
        Log.d(TAG, "getOrCreateFolder");
        File folder = new File(context.getCacheDir(), folderName);
        if (!folder.exists()) {
            Log.d(TAG, "getOrCreateFolder inside if");
            // mkdirs also creates missing parents; a null return tells the caller it failed.
            boolean wasSuccessful = folder.mkdirs();

            if (!wasSuccessful) {
                Log.d(TAG, "failed to create directory");
                return null;
            }
        }
        return folder;
    }

}
