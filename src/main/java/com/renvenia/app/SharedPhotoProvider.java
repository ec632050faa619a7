/*
 * Serves cached ad images read-only to other apps through content URIs. file maps a URI to a JPEG
 * in the cache's shared_ads folder after checking the authority, path depth and name. openFile
 * opens that file; query reports a fixed display name and the file size; inserts, deletes and
 * updates are refused.
 */
package com.renvenia.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

public final class SharedPhotoProvider extends ContentProvider {
    @Override public boolean onCreate() { return true; }
    private File file(Uri uri) throws FileNotFoundException {
        String name = uri.getLastPathSegment();
        // The name must be a single segment of 36 hex or hyphen characters plus .jpg, so no slash
        // or dot-dot can point outside the folder.
        if (!"com.trocamatch.app.sharedads".equals(uri.getAuthority()) ||
                uri.getPathSegments().size() != 1 ||
                name == null || !name.matches("[0-9a-fA-F-]{36}\\.jpg")) {
            throw new FileNotFoundException("Invalid share image");
        }
        File candidate = new File(new File(getContext().getCacheDir(), "shared_ads"), name);
        // A file already gone from the cache becomes FileNotFoundException, which openFile passes
        // on and query turns into null.
        if (!candidate.isFile()) throw new FileNotFoundException("Share image expired");
        return candidate;
    }
    @Override public String getType(Uri uri) { return "image/jpeg"; }
    @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only the exact mode "r" is accepted; "w" or "rw" fail.
        if (!"r".equals(mode)) throw new FileNotFoundException("Read only");
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }
    @Override public Cursor query(Uri uri, String[] projection, String selection,
                                  String[] selectionArgs, String sort) {
        try {
            File candidate = file(uri);
            // Without a projection, display name and size are returned; requested columns other
            // than those two stay null in the row.
            String[] columns = projection != null ? projection : new String[]{OpenableColumns.DISPLAY_NAME,
                    OpenableColumns.SIZE};
            MatrixCursor cursor = new MatrixCursor(columns);
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                if (columns[i].equals(OpenableColumns.DISPLAY_NAME)) row[i] = "TrocaMatch-anuncio.jpg";
                else if (columns[i].equals(OpenableColumns.SIZE)) row[i] = candidate.length();
            }
            cursor.addRow(row);
            return cursor;
        } catch (FileNotFoundException error) {
            return null;
        }
    }
    @Override public Uri insert(Uri uri, ContentValues values) { throw new UnsupportedOperationException(); }
    @Override public int delete(Uri uri, String selection, String[] selectionArgs) { throw new UnsupportedOperationException(); }
    @Override public int update(Uri uri, ContentValues values, String selection,
                                String[] selectionArgs) { throw new UnsupportedOperationException(); }
}
