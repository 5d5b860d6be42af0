package com.obvovan.ptouch.cablelabel.edit;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the phone's media store, which Robolectric lacks: the photos of the user's
 * gallery and camera, one row (its file) per picture. A row inserted for the camera gets a file
 * in the gallery's folder for the camera to write.
 */
public class HostMediaStore extends ContentProvider {

    static final String DOCUMENTS_AUTHORITY = "com.android.providers.media.documents";

    private static final List<File> mFiles = new ArrayList<File>();
    private static File mFolder;

    /**
     * Registers the media store, its photos kept in folder.
     */
    public static void install(File folder) {
        mFiles.clear();
        mFolder = folder;
        mFolder.mkdirs();
        Robolectric.setupContentProvider(HostMediaStore.class, MediaStore.AUTHORITY);
        // The media documents provider, as the document picker's answers name it.
        ProviderInfo documents = new ProviderInfo();
        documents.authority = DOCUMENTS_AUTHORITY;
        documents.packageName = "com.android.providers.media";
        documents.name = "MediaDocumentsProvider";
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addOrUpdateProvider(documents);
        packageManager.addIntentFilterForProvider(new ComponentName(documents.packageName, documents.name),
                new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
    }

    /**
     * Adds a photo to the gallery and returns its Uri, as a gallery app hands it on.
     */
    public static Uri add(File file) {
        mFiles.add(file);
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mFiles.size());
    }

    public static File getFile(Uri uri) {
        return mFiles.get((int) ContentUris.parseId(uri) - 1);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return add(new File(mFolder, values.getAsString(MediaStore.Images.Media.TITLE) + ".jpg"));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
        cursor.addRow(new Object[] {getFile(uri).getPath()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
