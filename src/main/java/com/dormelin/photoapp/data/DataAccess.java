package com.dormelin.photoapp.data;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import java.util.HashSet;

/**
 * Loaders over the device's images (MediaStore).
 */
public class DataAccess {

    private static final String[] ALBUM_COLUMNS = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};

    /**
     * One row per album (bucket): its id, bucket id, name and the path of its newest photo, the
     * album's cover.
     */
    public static Loader<Cursor> getMediaAlbuns(Context context) {
        return new CursorLoader(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ALBUM_COLUMNS,
                null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC") {
            @Override
            public Cursor loadInBackground() {
                Cursor photos = super.loadInBackground();
                MatrixCursor albums = new MatrixCursor(ALBUM_COLUMNS);
                HashSet<Integer> bucketIds = new HashSet<Integer>();
                while (photos != null && photos.moveToNext()) {
                    // the photos come newest first, so the first one of a bucket is its cover
                    if (bucketIds.add(photos.getInt(1))) {
                        albums.addRow(new Object[]{photos.getLong(0), photos.getInt(1), photos.getString(2), photos.getString(3)});
                    }
                }
                if (photos != null) {
                    photos.close();
                }
                return albums;
            }
        };
    }

    /**
     * The photos of one album (bucket), newest first.
     */
    public static Loader<Cursor> getMediaPhotos(Context context, int bucketId) {
        return new CursorLoader(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                MediaStore.Images.Media.BUCKET_ID + " = ?", new String[]{String.valueOf(bucketId)},
                MediaStore.Images.Media.DATE_TAKEN + " DESC");
    }
}
