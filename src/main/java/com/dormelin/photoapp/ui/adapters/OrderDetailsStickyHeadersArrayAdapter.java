/*
 * Feeds a sticky-header grid with the rows of an order summary built from one SelectedPhotoModel.
 * The constructor flattens the model once into a fixed list of Item objects: a photo row, filler
 * cells that pad the last grid row, then footer cells. The BaseAdapter and header methods look up
 * a position in that list and delegate to its Item. Each Item reports a format-finish key through
 * getFormato, and the key's hash becomes the header id, so cells with the same key sit under one
 * header. Prices use the shared currency, and footer totals come from a FormatFinish whose
 * discounts are calculated before the footer is added.
 */
package com.dormelin.photoapp.ui.adapters;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.dormelin.photoapp.R;
import com.dormelin.photoapp.data.model.FormatFinish;
import com.dormelin.photoapp.data.soapWS.CouponVO;
import com.dormelin.photoapp.data.soapWS.CurrencyVO;
import com.dormelin.photoapp.util.PriceCurrencyLocaleFormater;
import com.dormelin.photoapp.util.volley.MyLocalImageLoader;
import com.dormelin.photoapp.util.volley.VolleyRequestManager;
import com.dormelin.photoapp.wizard.SelectedPhotoModel;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Rows are of mixed kinds, so each Item decides its own view type, layout and header key, and the
 * adapter methods below only look up mItems and forward to it.
 */
public class OrderDetailsStickyHeadersArrayAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    public static final String TAG = OrderDetailsStickyHeadersArrayAdapter.class.getSimpleName();
    protected Context context;
    protected LayoutInflater inflater;
    private MyLocalImageLoader mMyLocalImageLoader;
    private SelectedPhotoModel mSelectedPhotoModel;
    private List<Item> mItems;
    private CurrencyVO mCurrency;
    private Map<String, CouponVO> mCoupons;
    /**
     * maxHeight and maxWidth hold the same bound, read from one dimension resource in the
     * constructor, so the thumbnail bound is square.
     */
    private int maxHeight;
    private int maxWidth;
    private boolean shouldLoadImages = true;
    private static final int DEFAULT_NUM_COLUMNS = 1;
    /**
     * Number of grid columns, used to pad the last row; the constructor replaces zero or negative
     * values with 1.
     */
    private int mNumColumns = DEFAULT_NUM_COLUMNS;


    public OrderDetailsStickyHeadersArrayAdapter(Context pContext, SelectedPhotoModel pSelectedPhotoModel,
                                                 Map<String, CouponVO> pCoupons, CurrencyVO pCurrency, int pNumColumns) {
        inflater = LayoutInflater.from(pContext);
        maxWidth = pContext.getResources().getDimensionPixelSize(R.dimen.photo_thumbnail_max_size);
        maxHeight = pContext.getResources().getDimensionPixelSize(R.dimen.photo_thumbnail_max_size);
        mMyLocalImageLoader = VolleyRequestManager.getImageLoader();
        context = pContext;
        mCoupons = pCoupons;
        mSelectedPhotoModel = pSelectedPhotoModel;
        mNumColumns = (pNumColumns > 0) ? pNumColumns : DEFAULT_NUM_COLUMNS;
        mCurrency = pCurrency;
        // Nothing else in this class adds to mItems, so the set of rows is fixed at construction,
        // while ListItem rows still read the unit price from the model each time they are drawn.
        mItems = new ArrayList<Item>();
        convertToItems();
    }

    @Override
    public int getItemViewType(final int pPosition) {
        // The view type is the RowType ordinal, which stays within 0 to 3 as getViewTypeCount
        // requires, so a recycled convertView always comes from an Item of the same kind and
        // layout.
        return getItem(pPosition).getViewType();
    }

    @Override
    public int getViewTypeCount() {
        return RowType.values().length;
    }

    @Override
    public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
        return getItem(pPosition).getView(pPosition, pConvertView, pParent);
    }

    @Override
    public long getHeaderId(int pPosition) {
        // Every cell built in one pass gets the key from format size and finish description, so
        // all share one id and one header; two different keys with equal hash codes would also
        // share a header.
        return getItem(pPosition).getFormato().hashCode();
    }

    @Override
    public View getHeaderView(int pPosition, View pConvertView, ViewGroup parent) {
        HeaderViewHolder holder;
        // Header views are recycled with a holder, so findViewById runs only when the row is first
        // inflated.
        if (pConvertView == null) {
            pConvertView = inflater.inflate(R.layout.header_order_details_gridview_row, parent, false);
            holder = new HeaderViewHolder();
            holder.textView = (TextView) pConvertView.findViewById(R.id.order_details_gridview_header_text);
            pConvertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) pConvertView.getTag();
        }
        holder.textView.setText(getItem(pPosition).getFormato());
        return pConvertView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Tells the grid that some rows may not be enabled; isEnabled is not overridden here, so
        // each position keeps BaseAdapter's default.
        return false;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Item getItem(int i) {
        return mItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it changes if rows are reordered.
        return i;
    }

    private void convertToItems() {
        int i = 0;
        int photosTotalQty = 0;
        int photosFormatFinishQt = 0;
        String lastFormatFinish = null;
        String currFormatFinish = null;
        FormatFinish lFinish;

        // The loop runs exactly once, with i = 0, so isLastItem is true on that pass and one
        // ListItem is added.
        for (i = 0; i < 1; i++) {
            boolean isLastItem = (i == 0);
            // The grouping key here is built from the finish id, while getFormato and the footer
            // build theirs from the finish description.
            currFormatFinish = FormatFinish.Utils.createFormatFinishKey(mSelectedPhotoModel.getSelectedDefaultPhotoFormatSize(),
                String.valueOf(mSelectedPhotoModel.getSelectedTypeOfFinish().id_finish));

            // On the only pass lastFormatFinish is still null, which isPhotoFormatEqual treats as
            // equal, so this branch is skipped; when taken, it closes the previous group with the
            // counts gathered so far and resets both counters.
            if (!isPhotoFormatEqual(lastFormatFinish, currFormatFinish)) {
                lFinish = new FormatFinish(mSelectedPhotoModel.getmSelectedDefaultPhotoFinishItemDiscountVOArrayList(),
                    mSelectedPhotoModel.getSelectedDefaultPhotoUnitPrice(),
                    mSelectedPhotoModel.getSelectedTypeOfFinish());
                // The coupon is looked up by the previous group's key; a missing entry gives null
                // to setCoupon.
                lFinish.setCoupon(mCoupons.get(lastFormatFinish));
                lFinish.addTotalQuantity(photosTotalQty);
                lFinish.calculateDiscounts();
                createFooterAndEmptySpaceViews(i, lFinish, photosFormatFinishQt);
                photosTotalQty = 0;
                photosFormatFinishQt = 0;
            }

            lastFormatFinish = currFormatFinish;
            photosTotalQty++;
            photosFormatFinishQt++;
            mItems.add(new ListItem(i));
            // Closes the final group: with one photo, the FormatFinish receives total quantity 1,
            // calculates discounts, and the footer step gets a count of 1.
            if (isLastItem) {
                lFinish = new FormatFinish(mSelectedPhotoModel.getmSelectedDefaultPhotoFinishItemDiscountVOArrayList(),
                    mSelectedPhotoModel.getSelectedDefaultPhotoUnitPrice(),
                    mSelectedPhotoModel.getSelectedTypeOfFinish());
                lFinish.setCoupon(mCoupons.get(lastFormatFinish));
                lFinish.addTotalQuantity(photosTotalQty);
                lFinish.calculateDiscounts();
                createFooterAndEmptySpaceViews(i, lFinish, photosFormatFinishQt);
            }
        }
    }

    /**
     * Appends filler and footer cells so the footer starts on a fresh grid row. For example, with
     * 3 columns and 1 photo, two EmptyItems fill the row, then one blank footer, the text footer
     * and another blank footer center the text. With 2 columns, one EmptyItem is added and the
     * footer stands alone. With 1 column, only the footer is added.
     */
    private void createFooterAndEmptySpaceViews(int i, FormatFinish pFormatFinish, int qtFormatFinish) {
        String formatFinish = FormatFinish.Utils.createFormatFinishKey(mSelectedPhotoModel.getSelectedDefaultPhotoFormatSize(),
            mSelectedPhotoModel.getSelectedTypeOfFinish().description);
        boolean extraEmpyViewAfterFooter = false;
        if (mNumColumns > 1) {
            // Counts up from the group's photo count until it is a multiple of the column count;
            // each step adds one empty cell.
            while (qtFormatFinish % mNumColumns != 0) {
                mItems.add(new EmptyItem(formatFinish));
                qtFormatFinish++;
            }
            // Only column counts divisible by 3 get blank footers. middleElement is the number of
            // columns minus half of them, so 6 columns give 3, which adds two blank cells before
            // the footer and one after it, four cells in all.
            if (mNumColumns % 3 == 0) {
                int middleElement = mNumColumns - mNumColumns / 2;
                for (int j = 1; j < middleElement; j++) {
                    mItems.add(new FooterNoText(formatFinish));
                }
                extraEmpyViewAfterFooter = true;
            }
        }

        mItems.add(new FooterItem(i, pFormatFinish));
        if (extraEmpyViewAfterFooter) {
            mItems.add(new FooterNoText(formatFinish));
        }
    }

    /**
     * Null or empty keys count as equal, so no group boundary is detected before a real previous
     * key exists.
     */
    boolean isPhotoFormatEqual(String lastFormatFinish, String currFormatFinish) {
        return TextUtils.isEmpty(lastFormatFinish) || TextUtils.isEmpty(currFormatFinish) || lastFormatFinish.equals(currFormatFinish);
    }

    /**
     * correctPosition returns the photo index for photo and footer rows and -1 for filler cells.
     */
    interface Item {

        public int getViewType();

        public View getView(int position, View convertView, ViewGroup parent);

        public String getFormato();

        int correctPosition();
    }

    /**
     * Ordinals double as view types, so adding a value here also raises getViewTypeCount.
     */
    enum RowType {
        LIST_ITEM, FOOTER_ITEM, FOOTER_NO_TEXT, EMPTY_ITEM
    }

    /**
     * Row for the photo at index pos; its price and key are read from the shared model on each
     * bind.
     */
    class ListItem implements Item {
        int pos;

        ListItem(int i) {
            pos = i;
        }

        @Override
        public int getViewType() {
            return RowType.LIST_ITEM.ordinal();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder holder = null;

            if (row == null) {
                row = inflater.inflate(R.layout.item_order_details, parent, false);

                holder = new ViewHolder();
                holder.imgIcon = (ImageView) row.findViewById(R.id.orderDetailsImageViewThumb);
                holder.quantityTV = (TextView) row.findViewById(R.id.orderDetailsQuantityValue);
                holder.totalTV = (TextView) row.findViewById(R.id.orderDetailsTotalValue);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            //clear image container
            if (holder.mImageContainer != null) {
                // Cancelling the pending load stops a finished request from writing an old image
                // into a recycled row.
                holder.mImageContainer.cancelRequest();
                holder.mImageContainer = null;
            }

            // Resetting the icon on every bind keeps a recycled row from showing the previous
            // picture.
            holder.imgIcon.setImageResource(R.drawable.ic_album);
            holder.quantityTV.setText(String.valueOf(1));

            // The quantity is fixed at 1, so the total equals the unit price; a unit price of 0.25
            // shows as 0.25 in mCurrency.
            double lTotal = (1 * mSelectedPhotoModel.getSelectedDefaultPhotoUnitPrice());
            holder.totalTV.setText(PriceCurrencyLocaleFormater.formatCurrency(mCurrency, lTotal));


            return row;
        }

        @Override
        public String getFormato() {

            return FormatFinish.Utils.createFormatFinishKey(mSelectedPhotoModel.getSelectedDefaultPhotoFormatSize(),
                mSelectedPhotoModel.getSelectedTypeOfFinish().description);
        }

        @Override
        public int correctPosition() {
            return pos;
        }
    }

    /**
     * Filler cell that pads a grid row; nothing is bound, so no holder is kept.
     */
    class EmptyItem implements Item {

        String formatFinish;

        public EmptyItem(String pFormatFinish) {
            formatFinish = pFormatFinish;
        }

        @Override
        public int getViewType() {
            return RowType.EMPTY_ITEM.ordinal();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View row = convertView;
            // The layout is inflated only when nothing can be recycled, because the cell never
            // changes.
            if (row == null) {
                row = inflater.inflate(R.layout.emptyview_order_details_gridview_row, parent, false);
            }
            return row;
        }

        @Override
        public String getFormato() {
            return formatFinish;
        }

        @Override
        public int correctPosition() {
            return -1;
        }
    }

    /**
     * Footer showing the totals of a format-finish group from the FormatFinish handed over by
     * convertToItems.
     */
    class FooterItem implements Item {
        int pos;
        FormatFinish formatFinish;

        public FooterItem(int i, FormatFinish pFormatFinish) {
            formatFinish = pFormatFinish;
        }

        @Override
        public int getViewType() {
            return RowType.FOOTER_ITEM.ordinal();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View row = convertView;
            FooterViewHolder holder = null;

            if (row == null) {
                row = inflater.inflate(R.layout.footer_order_details_gridview_row, parent, false);

                holder = new FooterViewHolder();
                holder.textView = (TextView) row.findViewById(R.id.footer_details_gridview_header_text);
                row.setTag(holder);
            } else {
                holder = (FooterViewHolder) row.getTag();
            }


            // Both amounts come from the FormatFinish whose calculateDiscounts ran before this
            // item was created.
            String lDiscount = PriceCurrencyLocaleFormater.formatCurrency(mCurrency, formatFinish.getTotalDiscounts());
            String lTotalValue = PriceCurrencyLocaleFormater.formatCurrency(mCurrency, formatFinish.getSubTotalWithDiscounts());

            // The string resource receives the discount first and the discounted subtotal second.
            holder.textView.setText(context.getString(R.string.order_details_footer_text, lDiscount, lTotalValue));

            return row;
        }

        @Override
        public String getFormato() {

            return FormatFinish.Utils.createFormatFinishKey(mSelectedPhotoModel.getSelectedDefaultPhotoFormatSize(),
                mSelectedPhotoModel.getSelectedTypeOfFinish().description);
        }

        @Override
        public int correctPosition() {
            return pos;
        }
    }

    /**
     * Uses the footer layout so blank cells look like the footer row. Its own view type keeps it
     * apart from text footers during recycling.
     */
    class FooterNoText implements Item {

        String formatFinish;

        public FooterNoText(String pFormatFinish) {
            formatFinish = pFormatFinish;
        }

        @Override
        public int getViewType() {
            return RowType.FOOTER_NO_TEXT.ordinal();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View row = convertView;
            FooterViewHolder holder = null;

            if (row == null) {
                row = inflater.inflate(R.layout.footer_order_details_gridview_row, parent, false);

                holder = new FooterViewHolder();
                holder.textView = (TextView) row.findViewById(R.id.footer_details_gridview_header_text);
                row.setTag(holder);
            } else {
                holder = (FooterViewHolder) row.getTag();
            }

            // Clearing the text on every bind keeps the cell blank.
            holder.textView.setText("");
            return row;
        }

        @Override
        public String getFormato() {
            return formatFinish;
        }

        @Override
        public int correctPosition() {
            return -1;
        }
    }

    /**
     * mImageContainer holds a running image request so the next bind of the row can cancel it.
     */
    private static class ViewHolder {

        private ImageView imgIcon;
        private ImageLoader.ImageContainer mImageContainer;
        private TextView quantityTV;
        private TextView totalTV;
    }

    protected class HeaderViewHolder {
        public TextView textView;
    }

    protected class FooterViewHolder {
        public TextView textView;
    }

    protected class EmptyViewHolder {
        public View emptyView;
    }

    /**
     * Binds like ListItem, with the same icon, quantity 1 and unit price total, but it never
     * cancels a pending image request.
     */
    private class PhotoGroupListItem implements Item {

        int pos;

        PhotoGroupListItem(int i) {
            pos = i;
        }

        @Override
        public int getViewType() {
            return RowType.LIST_ITEM.ordinal();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View row = convertView;
            ViewHolder holder = null;

            if (row == null) {
                row = inflater.inflate(R.layout.item_order_details, parent, false);

                holder = new ViewHolder();
                holder.imgIcon = (ImageView) row.findViewById(R.id.orderDetailsImageViewThumb);
                holder.quantityTV = (TextView) row.findViewById(R.id.orderDetailsQuantityValue);
                holder.totalTV = (TextView) row.findViewById(R.id.orderDetailsTotalValue);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            holder.imgIcon.setImageResource(R.drawable.ic_album);
            holder.quantityTV.setText(String.valueOf(1));

            double lTotal = (1 * mSelectedPhotoModel.getSelectedDefaultPhotoUnitPrice());
            holder.totalTV.setText(PriceCurrencyLocaleFormater.formatCurrency(mCurrency, lTotal));


            return row;
        }

        @Override
        public String getFormato() {

            return FormatFinish.Utils.createFormatFinishKey(mSelectedPhotoModel.getSelectedDefaultPhotoFormatSize(),
                mSelectedPhotoModel.getSelectedTypeOfFinish().description);
        }

        @Override
        public int correctPosition() {
            return pos;
        }
    }

    /**
     * Volley image callback that swaps a loading or default drawable in the given ImageView for
     * the loaded bitmap or an error image.
     */
    class DetailsInternalImageListener implements ImageLoader.ImageListener {

        int defaultImageResId;
        int errorImageResId;
        ImageView view;

        public DetailsInternalImageListener(int defaultImageResId, int errorImageResId, ImageView view) {

            this.defaultImageResId = defaultImageResId;
            this.errorImageResId = errorImageResId;
            this.view = view;
        }

        @Override
        public void onErrorResponse(VolleyError pError) {
            // A resource id of 0 means no error image, so the view is left as it is.
            if (errorImageResId != 0) {
                // Any running animated placeholder is stopped before the error image replaces it.
                if (view.getDrawable() instanceof AnimationDrawable) {
                    ((AnimationDrawable) view.getDrawable()).stop();
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                view.setImageResource(errorImageResId);
            }
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean pIsImmediate) {
            // A non-null bitmap means the image is ready; any loading animation is stopped before
            // the bitmap replaces it.
            if (response.getBitmap() != null) {
                if (view.getDrawable() instanceof AnimationDrawable) {
                    ((AnimationDrawable) view.getDrawable()).stop();
                    view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
                view.setImageBitmap(response.getBitmap());
            } else if (defaultImageResId != 0) {
                view.setImageResource(defaultImageResId);
                if (view.getDrawable() instanceof AnimationDrawable) {
                    view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    ((AnimationDrawable) view.getDrawable()).start();
                }
            }

            // adjustViewBounds is set only for static images, so the view can fit a loaded
            // bitmap's aspect ratio.
            if (!(view.getDrawable() instanceof AnimationDrawable)) {
                view.setAdjustViewBounds(true);
            }
        }
    }
}
