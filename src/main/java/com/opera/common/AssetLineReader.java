/*
 * Reads a bundled asset through the shared app context, one line at a time, and feeds each usable
 * line to a LineCallback. It can delete a same-named file before each callback. The loop ends when
 * readLine returns null. The reader and stream are closed in finally, and an IOException from
 * reading or closing becomes an AssetReadException. deleteFile can also be called on its own.
 */
package com.opera.common;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class AssetLineReader {
    /**
     * The callback is called once per non-blank line, trimmed. When deleteFiles is set, the file
     * of that name under deleteDir is deleted first.
     * The asset is read with the default charset.
     */
    public static void readAssetLines(String assetName, boolean deleteFiles, String deleteDir, LineCallback callback) throws AssetReadException {
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        try {
            inputStream = AppContext.getContext().getAssets().open(assetName, AssetManager.ACCESS_RANDOM);
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                String trimmedLine = line.trim();
                if (trimmedLine.length() > 0) {
                    if (deleteFiles) {
                        deleteFile(trimmedLine, deleteDir);
                    }
                    callback.onLine(trimmedLine);
                }
            }
        } catch (IOException e) {
            throw new AssetReadException(e);
        } finally {
            try {
                if (bufferedReader != null) {
                    // Closing the buffered reader also closes the stream it wraps, so the later
                    // close of inputStream acts on a stream that is already closed.
                    bufferedReader.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                // An exception thrown here replaces any exception already leaving the try block.
                throw new AssetReadException(e);
            }
        }
    }

    /**
     * Resolves fileName relative to basePath and deletes it only if it exists; nothing is reported
     * back to the caller.
     */
    public static void deleteFile(String fileName, String basePath) {
        File file = new File(basePath, fileName);
        if (file.exists()) {
            file.delete();
        }
    }
}
