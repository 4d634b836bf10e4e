/*
 * Binds MediaStore image rows to grid cells, each showing a thumbnail of the row's DATA path and a
 * check image that shows whether SelectedPhotoModel contains that path. It is also the grid's
 * scroll listener. While the grid is flung or touch-scrolled, shouldLoadImages is false and
 * bindView shows a centred progress drawable instead of starting a load. When scrolling stops it
 * becomes true, and notifyDataSetChanged rebinds the visible cells so their loads start. Each
 * holder keeps its in-flight ImageContainer so rebinding or cancelTasks can cancel it.
 */
package com.dormelin.photoapp.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.dormelin.photoapp.R;
import com.dormelin.photoapp.util.QuickLogger;
import com.dormelin.photoapp.util.volley.MyLocalImageLoader;
import com.dormelin.photoapp.util.volley.VolleyRequestManager;
import com.dormelin.photoapp.wizard.SelectedPhotoModel;

import java.io.File;

/***
 * Indicate which photos are selected
 *
 */
public class PhotoSelectionCursorAdapter extends CursorAdapter implements AbsListView.OnScrollListener {

    private static final String TAG = PhotoSelectionCursorAdapter.class.getSimpleName();

    private SelectedPhotoModel mSelectedPhotoModel;

    private LayoutInflater inflater = null;

    private boolean shouldLoadImages = true;
    private MyLocalImageLoader mImageLoader;

    private int maxWidth;
    private int maxHeight;

    @SuppressLint("UseSparseArrays")
    public PhotoSelectionCursorAdapter(Context context, Cursor c, SelectedPhotoModel selectedPhotoModel) {
        // FLAG_REGISTER_CONTENT_OBSERVER makes CursorAdapter watch the cursor for content changes.
        super(context, c, FLAG_REGISTER_CONTENT_OBSERVER);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //get optimal bitmap width and height based on devices dimensions
        maxWidth = context.getResources().getDimensionPixelSize(R.dimen.photo_thumbnail_max_size);
        maxHeight = context.getResources().getDimensionPixelSize(R.dimen.photo_thumbnail_max_size);
        this.mImageLoader = VolleyRequestManager.getImageLoader();
        mSelectedPhotoModel = selectedPhotoModel;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated with no parent, so layout parameters from the item's root element are not
        // applied.
        View vi = inflater.inflate(R.layout.item_album_photo_selection, null);
        ViewHolder holder = new ViewHolder();
        holder.imageViewThumb = (ImageView) vi.findViewById(R.id.imageViewThumb);
        holder.imageViewCheckBoxSelected = (ImageView) vi.findViewById(R.id.imageViewCheckBoxSelected);
        vi.setTag(holder);
        return vi;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if (cursor != null) {
            ViewHolder holder = (ViewHolder) view.getTag();

            // The cursor must include the DATA column. getColumnIndex returns -1 when the column
            // is missing.
            final String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

            // Stores the path and the cursor position on the views, so code holding only a view
            // can read them back.
            holder.imageViewThumb.setTag(path);
            holder.imageViewCheckBoxSelected.setTag(cursor.getPosition());

            // Cancels the previous request before the recycled cell is rebound, so an old
            // thumbnail cannot arrive late.
            if (holder.mImageContainer != null) {
                holder.mImageContainer.cancelRequest();
                // Also, mark that this container was canceled
                holder.mImageContainer = null;
            }

            if (shouldLoadImages) {
                // The layout's scaling, which the placeholder drawn while scrolling replaced
                holder.imageViewThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                String pathUri = Uri.fromFile(new File(path)).toString();
                if (pathUri != null && URLUtil.isValidUrl(pathUri)) {
                    if (holder.mImageContainer == null || holder.mImageContainer.getRequestUrl() == null ||
                            !holder.mImageContainer.getRequestUrl().equals(pathUri)) {
                        // request a bitmap image for the URL
                        ImageLoader.ImageListener mImageListener = ImageLoader.getImageListener(holder.imageViewThumb, R.drawable.progress, R.drawable.no_image);
                        if (MyLocalImageLoader.isLocalFileSystem(pathUri)) {
                            holder.mImageContainer = mImageLoader.getImage(pathUri, mImageListener, maxWidth, maxHeight);
                        } else {
                            holder.mImageContainer = mImageLoader.get(pathUri, mImageListener, maxWidth, maxHeight);
                        }
                    }
                } else {
                    QuickLogger.d(TAG, "INVALID path: " + path + " position: " + cursor.getPosition());
                    holder.imageViewThumb.setImageResource(R.drawable.no_image);
                }
            } else {
                // While scrolling, no request is made. The progress drawable is centred rather
                // than cropped, and it stays until an idle rebind.
                holder.imageViewThumb.setScaleType(ImageView.ScaleType.CENTER);
                holder.imageViewThumb.setImageResource(R.drawable.progress);
            }

            // Set at every bind, because a recycled view still carries the previous row's check
            // state.
            setImageViewCheckBoxSelected(context, view, holder.imageViewCheckBoxSelected, mSelectedPhotoModel.selectedPhotosContains(path));
        }
    }

    @Override
    public String getItem(int position) {
        // Moves the adapter's own cursor to the requested position as a side effect, then reads
        // the DATA path there.
        final Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        return cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //not implemented, needed to register the class as a scroll listener
    }

    @Override
    public void onScrollStateChanged(AbsListView parent, int scrollState) {
        // IDLE turns loading on and rebinds. FLING and TOUCH_SCROLL turn it off. Any other state
        // leaves the flag unchanged.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                shouldLoadImages = true;
                this.notifyDataSetChanged();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                shouldLoadImages = false;
                break;
        }
    }

    /**
     * Sets the background and records the state as 1 or 0 under a fixed tag key, so other code can
     * read the check state from the view.
     */
    public static void setImageViewCheckBoxSelected(Context context, View view, View checkBoxView, boolean selected) {
        if (selected) {
            checkBoxView.setBackgroundResource(R.drawable.check);
            checkBoxView.setTag(R.id.album_photo_selection_tag_key_checkbox_id, 1);
        } else {
            checkBoxView.setBackgroundResource(R.drawable.uncheck);
            checkBoxView.setTag(R.id.album_photo_selection_tag_key_checkbox_id, 0);
        }
    }

    private static class ViewHolder {
        private ImageLoader.ImageContainer mImageContainer;
        private ImageView imageViewThumb;
        private ImageView imageViewCheckBoxSelected;
    }

    /**
     * Will cancel image Loading network requests
     *
     * @param parent - {@link android.widget.AbsListView}
     */
    public void cancelTasks(ViewGroup parent) {
        if (parent != null) {
            ViewHolder holder;
            for (int i = 0, numChildren = parent.getChildCount(); i < numChildren; ++i) {
                holder = (ViewHolder) parent.getChildAt(i).getTag();

                if (holder.mImageContainer != null) {
                    holder.mImageContainer.cancelRequest();
                    // Also, mark that this container was canceled
                    holder.mImageContainer = null;
                }
            }
        }
    }

}
