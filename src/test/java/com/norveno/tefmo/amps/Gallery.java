package com.norveno.tefmo.amps;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.robolectric.Robolectric;

/** The gallery app's media store for the tests: one picture, a small PNG file, behind a content Uri. */
public class Gallery extends ContentProvider {
    /**
     * Must match the authority that picture() registers the provider under, since the returned Uri
     * uses it too.
     */
    static final String AUTHORITY = "com.norveno.tefmo.amps.test.gallery";
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGP4z8AARwzEcQCukw/x0F8jngAAAABJRU5ErkJggg==";

    public static Uri picture() throws Exception {
        // Registers the provider with Robolectric on every call, so the Uri resolves within the
        // current test.
        Robolectric.setupContentProvider(Gallery.class, AUTHORITY);
        return Uri.parse("content://" + AUTHORITY + "/images/1");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Writes the file on every query, so a reader always finds it, even in a new cache
        // directory.
        File file = new File(getContext().getCacheDir(), "picked.png");
        try {
            Files.write(file.toPath(), Base64.getDecoder().decode(PNG));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        // DATA, the file path, is the only column. Projection, selection and order are ignored,
        // and every Uri gets the same single row.
        MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
        c.addRow(new Object[] {file.getAbsolutePath()});
        return c;
    }

    @Override
    public boolean onCreate() {
        // Nothing to set up; returning true marks the provider as loaded.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes change nothing: insert returns no Uri, and delete and update report zero rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
