/*
 * Shows one row per album from a MediaStore images cursor: the album's name and a cover thumbnail
 * loaded through the shared Volley image loader from the row's DATA file path. newView builds a
 * row and its holder once, and bindView fills that row again each time it is reused.
 * getItemBucketId maps a clicked position back to the album's bucket id. The cursor must carry the
 * BUCKET_DISPLAY_NAME, DATA and BUCKET_ID columns.
 */
package com.dormelin.photoapp.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.dormelin.photoapp.R;
import com.dormelin.photoapp.util.volley.MyLocalImageLoader;
import com.dormelin.photoapp.util.volley.VolleyRequestManager;

import java.io.File;

/***
 * One row per device album: its cover photo and its name
 */
public class AlbumSelectionCursorAdapter extends CursorAdapter {

    private LayoutInflater inflater;
    private MyLocalImageLoader mImageLoader;

    private int maxWidth;
    private int maxHeight;

    public AlbumSelectionCursorAdapter(Context context, Cursor c) {
        // Registering a content observer means the adapter is told when the cursor's data changes.
        super(context, c, FLAG_REGISTER_CONTENT_OBSERVER);

        inflater = LayoutInflater.from(context);
        // Both limits read the same dimension, so each thumbnail fits a square box.
        maxWidth = context.getResources().getDimensionPixelSize(R.dimen.photo_thumbnail_max_size);
        maxHeight = context.getResources().getDimensionPixelSize(R.dimen.photo_thumbnail_max_size);
        this.mImageLoader = VolleyRequestManager.getImageLoader();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View vi = inflater.inflate(R.layout.item_album_selection, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.imageViewThumb = (ImageView) vi.findViewById(R.id.albumSelectionImageViewThumb);
        holder.albumName = (TextView) vi.findViewById(R.id.albumSelectionName);
        vi.setTag(holder);
        return vi;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.albumName.setText(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)));

        // Cancel the recycled view's pending load so an older cover cannot replace this one
        if (holder.mImageContainer != null) {
            holder.mImageContainer.cancelRequest();
        }
        String pathUri = Uri.fromFile(new File(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)))).toString();
        // The listener shows the progress drawable until the bitmap arrives and no_image if the
        // load fails. The container is kept in the holder so the next bind of this row can cancel
        // it.
        holder.mImageContainer = mImageLoader.getImage(pathUri,
                ImageLoader.getImageListener(holder.imageViewThumb, R.drawable.progress, R.drawable.no_image), maxWidth, maxHeight);
    }

    /**
     * @return the bucket id of the album at position
     */
    public int getItemBucketId(int position) {
        Cursor cursor = getCursor();
        // This moves the adapter's own cursor, so the cursor is left at position afterwards.
        cursor.moveToPosition(position);
        return cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
    }

    private static class ViewHolder {
        /**
         * This stays with the row view across rebinds, so it always refers to the last load
         * started for that row.
         */
        private ImageLoader.ImageContainer mImageContainer;
        private ImageView imageViewThumb;
        private TextView albumName;
    }
}
