/*
 * Creates, opens, looks up and deletes files in the external MediaStore Files collection, matching
 * rows only by display name. openOutputStream inserts a row through getNewContentUri and opens a
 * stream on its URI. If that insert returns null, removeOrphanedMediaStoreEntry deletes one row
 * with the same name and the insert is tried once more. openInputStream and that cleanup both use
 * getContentUri, which gives the first matching row's URI or null. createFile and deleteFile judge
 * success by checking the java.io.File afterwards, not by what the resolver returns.
 */
package com.amazon.avod.fileio;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.amazon.avod.util.DLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class MediaStoreFileUtil {

    /**
     * Create a file through the MediaStore.
     *
     * @param file the file to create
     * @param context used to access the content resolver
     * @param mimeType optional MIME type of the file
     * @return true if the file exists afterwards, else false
     */
    public boolean createFile(@Nonnull final File file, @Nonnull final Context context, @Nullable final String mimeType) {
        // The try-with-resources closes the stream as soon as the block ends, so createFile writes
        // nothing and leaves only an empty entry; a null stream is skipped by the automatic close
        // and handled by the check below.
        try (final OutputStream os = openOutputStream(file.getName(), context, mimeType);) {
            if (null == os) {
                DLog.warnf("Unable to create writeable file");
                return false;
            }
            // Success depends on the given File path existing, so an entry the MediaStore stored
            // at some other location counts as a failure.
            return file.exists();
        } catch (IOException e) {
            DLog.warnf("Unable to create writeable file");
            return false;
        }
    }

    /**
     * Deletes every external row whose display name equals file.getName(), whatever directory the
     * file is in; the deleted-row count is ignored and the result comes from file.exists().
     */
    public boolean deleteFile(@Nonnull final File file, @Nonnull final Context context) {
        final ContentResolver resolver = context.getContentResolver();
        final Uri contentUri = MediaStore.Files.getContentUri("external");
        final String selection = MediaStore.MediaColumns.DISPLAY_NAME + "=?";
        final String[] selectionArgs = new String[] {
                file.getName()
        };
        resolver.delete(contentUri, selection, selectionArgs);
        return !file.exists();
    }
    
    @Nullable
    public OutputStream openOutputStream(@Nonnull final String name, @Nonnull final Context context,
            @Nullable final String mimeType) throws FileNotFoundException {
        final ContentResolver resolver = context.getContentResolver();
        final ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        if (null != mimeType) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        }
        // Null here means the first insert and the retry after cleanup both failed.
        final Uri contentUri = getNewContentUri(name, resolver, values);
        if (null == contentUri) {
            DLog.warnf("Unable to create writeable file");
            return null;
        }
        return resolver.openOutputStream(contentUri);
    }
    
    @Nullable
    public InputStream openInputStream(@Nonnull final String name, @Nonnull final Context context)
            throws FileNotFoundException {
        final ContentResolver resolver = context.getContentResolver();
        final Uri contentUri = getContentUri(name, resolver);
        if (null == contentUri) {
            DLog.warnf("No matching file found");
            return null;
        }
        return resolver.openInputStream(contentUri);
    }

    private Uri getNewContentUri(@Nonnull final String name, @Nonnull final ContentResolver resolver,
            @Nonnull final ContentValues values) {
        final Uri result = resolver.insert(MediaStore.Files.getContentUri("external"), values);
        if (null != result) {
            return result;
        }
        // Remove an existing entry with the same name and retry once
        removeOrphanedMediaStoreEntry(name, resolver);
        return resolver.insert(MediaStore.Files.getContentUri("external"), values);
    }
    
    /**
     * Does nothing when no row has the name; otherwise only the first match is deleted, so with
     * duplicate names the retried insert can still fail.
     */
    private void removeOrphanedMediaStoreEntry(@Nonnull final String name, @Nonnull final ContentResolver resolver) {
        final Uri contentUriToDelete = getContentUri(name, resolver);
        if (null == contentUriToDelete) {
            return;
        }
        resolver.delete(contentUriToDelete, null, null);
    }

    private Uri getContentUri(@Nonnull final String name, @Nonnull final ContentResolver resolver) {
        final Uri collection = MediaStore.Files.getContentUri("external");

        final String SELECTION = MediaStore.MediaColumns.DISPLAY_NAME + "=?";
        final String[] selectionArgs = new String[]{name};
        final String[] projection = new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns._ID};
        try (
                final Cursor cursor = resolver.query(collection, projection, SELECTION,
                        selectionArgs, null)) {
            if (cursor == null) {
                return null;
            }

            final int idColumnIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);

            // The loop returns on its first row, so it works as a single check; when the query
            // matches no rows, the cursor is closed and null is returned.
            while (cursor.moveToNext()) {
                final long id = cursor.getLong(idColumnIndex);

                final Uri contentUri = ContentUris.withAppendedId(collection, id);
                return contentUri;
            }
        }
        return null;
    }
}
