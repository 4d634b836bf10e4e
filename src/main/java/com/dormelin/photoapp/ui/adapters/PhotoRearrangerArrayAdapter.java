/*
 * Feeds a drag-to-reorder grid of photo file paths. Each cell shows a thumbnail from the shared
 * image loader and a label giving its place as "n of total". reorderItems lets the base adapter
 * move the item and then tells the OnRearrangeListener. Each row's holder keeps its pending
 * ImageContainer, so a recycled row or a call to cancelTasks can cancel the request.
 */
package com.dormelin.photoapp.ui.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.dormelin.photoapp.R;
import com.dormelin.photoapp.ui.widgets.OnRearrangeListener;
import com.dormelin.photoapp.util.QuickLogger;
import com.dormelin.photoapp.util.volley.MyLocalImageLoader;
import com.dormelin.photoapp.util.volley.VolleyRequestManager;

import java.io.File;
import java.util.ArrayList;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

public class PhotoRearrangerArrayAdapter extends BaseDynamicGridAdapter {

    public static final String TAG = PhotoRearrangerArrayAdapter.class.getSimpleName();

    protected OnRearrangeListener onRearrangeListener;
    protected LayoutInflater inflater;
    private boolean shouldLoadImages = true;

    private MyLocalImageLoader mMyLocalImageLoader;

    /**
     * Both bounds come from the same dimension, so thumbnails are requested within a square box.
     */
    private int maxWidth, maxHeight;

    protected Context context;

    public PhotoRearrangerArrayAdapter(Context context, ArrayList<String> data, int columnCount) {
        super(context, data, columnCount);
        this.inflater = LayoutInflater.from(context);

        //get optimal bitmap width and height based on devices dimensions
        maxWidth = context.getResources().getDimensionPixelSize(R.dimen.photo_thumbnail_max_size);
        maxHeight = context.getResources().getDimensionPixelSize(R.dimen.photo_thumbnail_max_size);
        this.mMyLocalImageLoader = VolleyRequestManager.getImageLoader();

        this.context = context;
    }

    private static class PhotoRearrangerItemViewHolder {
        private ImageLoader.ImageContainer mImageContainer;
        private ImageView imgIcon;
        private TextView txtOrderIndex;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        PhotoRearrangerItemViewHolder holder;
        if (row == null) {
            row = inflater.inflate(R.layout.item_photo_rearranger, parent, false);
            holder = new PhotoRearrangerItemViewHolder();
            holder.imgIcon = (ImageView) row.findViewById(R.id.photoRearrangerImageViewThumb);
            holder.txtOrderIndex = (TextView) row.findViewById(R.id.photoRearrangerOrderIndex);

            row.setTag(holder);
        } else {
            holder = (PhotoRearrangerItemViewHolder) row.getTag();
        }

        // Cancelling the old request first stops a late bitmap from landing in a recycled cell
        // that now shows another photo.
        if (holder.mImageContainer != null) {
            holder.mImageContainer.cancelRequest();
            // Also, mark that this container was canceled
            holder.mImageContainer = null;
        }

        // The label is 1-based: position 0 in a grid of 12 passes 1 and 12.
        holder.txtOrderIndex.setText(context.getString(R.string.album_rearranger_chosen_photos_index, position + 1, getCount()));

        if (shouldLoadImages) {
            final String mBitmapPath = getItem(position);

            // The file path becomes a file URI, which is tested with isValidUrl and is also what
            // the loader is given.
            String pathUri = Uri.fromFile(new File(mBitmapPath)).toString();
            if (pathUri != null && URLUtil.isValidUrl(pathUri)) {
                // The container was nulled just above, so this test always passes and a fresh
                // request is made at every bind.
                if (holder.mImageContainer == null || holder.mImageContainer.getRequestUrl() == null ||
                        !holder.mImageContainer.getRequestUrl().equals(pathUri)) {
                    // request a bitmap image for the URL
                    ImageLoader.ImageListener mImageListener = ImageLoader.getImageListener(holder.imgIcon, R.drawable.progress, R.drawable.no_image);
                    // File-system URIs go through the loader's getImage; other URIs go through
                    // get. Both use the same size bounds.
                    if (MyLocalImageLoader.isLocalFileSystem(pathUri)) {
                        holder.mImageContainer = mMyLocalImageLoader.getImage(pathUri, mImageListener, maxWidth, maxHeight);
                    } else {
                        holder.mImageContainer = mMyLocalImageLoader.get(pathUri, mImageListener, maxWidth, maxHeight);
                    }
                }
            } else {
                // Logs the path and shows no_image, so the cell does not keep a recycled
                // thumbnail.
                QuickLogger.d(TAG, "INVALID path: " + mBitmapPath + " position: " + position);
                holder.imgIcon.setImageResource(R.drawable.no_image);
            }

        }

        return row;
    }

    @Override
    public String getItem(int position) {
        // The cast holds because the constructor list contains Strings.
        return (String) super.getItem(position);
    }


    public void setOnRearrangeListener(OnRearrangeListener onRearrangeListener) {
        this.onRearrangeListener = onRearrangeListener;
    }

    @Override
    public void reorderItems(int originalPosition, int newPosition) {
        // super runs first, so the listener hears of a move the adapter has already applied.
        super.reorderItems(originalPosition, newPosition);
        if (onRearrangeListener != null) onRearrangeListener.onRearrange(originalPosition, newPosition);
    }

    /**
     * Will cancel image Loading network requests
     *
     * @param parent - {@link android.widget.AbsListView}
     */
    public void cancelTasks(ViewGroup parent) {
        if (parent != null) {
            PhotoRearrangerItemViewHolder holder;
            for (int i = 0, numChildren = parent.getChildCount(); i < numChildren; ++i) {
                holder = (PhotoRearrangerItemViewHolder) parent.getChildAt(i).getTag();

                if (holder.mImageContainer != null) {
                    holder.mImageContainer.cancelRequest();
                    // Also, mark that this container was canceled
                    holder.mImageContainer = null;
                }
            }
        }
    }
}
