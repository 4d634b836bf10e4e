package com.dormelin.photoapp.wizard;

import com.dormelin.photoapp.R;
import com.dormelin.photoapp.data.model.FormatFinish;
import com.dormelin.photoapp.data.soapWS.CouponVO;
import com.dormelin.photoapp.data.soapWS.ItemDiscountVO;
import com.dormelin.photoapp.data.soapWS.ShipmentProduct;
import com.dormelin.photoapp.data.soapWS.TypeOfFinishVO;
import com.dormelin.photoapp.data.soapWS.VectorItemDiscountVO;
import com.dormelin.photoapp.data.soapWS.VectorShipmentProduct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Model which holds references to selected photos
 */
public class SelectedPhotoModel {

    public static final String TAG = SelectedPhotoModel.class.getSimpleName();
    /**
     * Upper bound on the selection; addPhoto drops further adds once this many photos are held.
     */
    public static final int NUMBER_OF_PHOTOS = 20;
    private static SelectedPhotoModel instance = null;
    private TypeOfFinishVO selectedTypeOfFinish;
    private ArrayList<SelectedPhotosModelCallbacks> mListeners = new ArrayList<SelectedPhotosModelCallbacks>();
    /**
     * List order is the photos' order in the album, and rearrangePhoto changes it.
     */
    private ArrayList<String> selectedPhotos = new ArrayList<String>(NUMBER_OF_PHOTOS);
    private String selectedDefaultPhotoFormatSize = "AbookSquare20pages";
    /**
     * Stays at Double.MAX_VALUE until a price is set, so any total built before then is huge
     * rather than zero.
     */
    private double selectedDefaultPhotoUnitPrice = Double.MAX_VALUE;
    private int selectedPageColorResourceId = R.color.photo_album_default_page_color;
    private String selectedAlbumName = "";
    private ArrayList<ItemDiscountVO> mSelectedDefaultPhotoFinishItemDiscountVOArrayList
            = new ArrayList<ItemDiscountVO>();
    /**
     * Keyed by the format/finish key from FormatFinish.Utils.createFormatFinishKey, the same key
     * getSelectedPhotoByFormatFinish looks up.
     */
    private Map<String, CouponVO> mSelectedCoupons = new HashMap<String, CouponVO>();
    /**
     * Shipment discounts per format/finish key; setShipmentDiscounts replaces the whole set.
     */
    private Map<String, Double> mParcelarDiscounts = new HashMap<String, Double>();

    /**
     * SelectedPhotoModel Constructor
     */
    private SelectedPhotoModel() {
    }

    /**
     * Get SelectedPhotoModel Instance
     *
     * @return singleton instance
     */
    public static synchronized SelectedPhotoModel getInstance() {
        // Created lazily under the class lock, so concurrent first calls share one instance.
        if (instance == null) {
            instance = new SelectedPhotoModel();
        }

        return instance;
    }

    /**
     * Destroy the singleton instance, should be called when the SelectedPhotoModel is not needed anymore
     */
    public synchronized void destroyInstance() {
        // Only the static reference is cleared. Listeners and selections registered on the old
        // instance stay with it.
        instance = null;
    }

    /**
     * Listener useful to report changes on selected and modified photos
     */
    public interface SelectedPhotosModelCallbacks {

        void onPhotoAdded(String photoImageUrl);

        void onPhotoRemoved(String photoImageUrl);

        void onPhotoRearranged(int oldPosition, int newPosition);

        void onSelectedPageColorResourceIdReseted(int newSelectedPageColorResourceId);
    }

    /**
     * Register listener to obtain photo edition and selection notifications
     *
     * @param listener listener which will be notified of selected and edited photos events
     */
    public void registerListener(SelectedPhotosModelCallbacks listener) {
        // Duplicates are not checked, so a listener added twice is notified twice.
        mListeners.add(listener);
    }

    /**
     * Unregister listener responsible for photo edition and selection notifications
     *
     * @param listener responsible listener which should be removed
     */
    public void unregisterListener(SelectedPhotosModelCallbacks listener) {
        // Removes a single occurrence of the listener.
        mListeners.remove(listener);
    }

    /**
     * This method will be called whenever an item on the photo grid is selected, it will perform photo selection
     * add or remove operations depending on whether the photo is already selected or not.
     *
     * @param photoImageUrl String whose value is equal to the image url to be added or removed from selected photos
     *                      collection depending on its previous state
     */
    public void onPhotoItemSelected(String photoImageUrl) {
        // The membership test uses equals and is case-sensitive, unlike
        // getSelectedPhotoIndexByPath, which ignores case.
        if (!selectedPhotosContains(photoImageUrl)) {
            addPhoto(photoImageUrl);
        } else {
            removePhoto(photoImageUrl);
        }
    }

    /**
     * Add photo to the selected photos collection and notify listeners about the occurred change.
     *
     * @param photoImageUrl string holding photo url to be stored in selected photos collection.
     */
    private void addPhoto(String photoImageUrl) {
        // When the limit is reached, the add is dropped and no listener is told, so the caller
        // sees no change.
        if (!isNumberOfSelectedPhotosReached()) {
            selectedPhotos.add(photoImageUrl);

            for (int i = 0; i < mListeners.size(); i++)
                //Method triggered whenever a photo is added to selected photos list
                mListeners.get(i).onPhotoAdded(photoImageUrl);
        }
    }

    /**
     * Remove photo from the selected photos collection and notify event occurrence.
     *
     * @param photoImageUrl string holding photo url to be removed from selected photos collection.
     */
    private void removePhoto(String photoImageUrl) {
        // Only the first occurrence is removed. Listeners are notified even when the path was
        // absent.
        selectedPhotos.remove(photoImageUrl);

        for (int i = 0; i < mListeners.size(); i++)
            //Method triggered whenever a photo is removed from selected photos list
            mListeners.get(i).onPhotoRemoved(photoImageUrl);
    }

    /**
     * Rearrange photo event notifications
     *
     * @param oldPosition represents integer showing the to-be-removed position
     * @param newPosition represents integer showing the position to remove old position item to
     */
    public void rearrangePhoto(int oldPosition, int newPosition) {
        // The photo is removed first, so newPosition indexes the shortened list: [a,b,c] moved
        // from 0 to 2 gives [b,c,a]. An out-of-range position throws before any listener runs.
        String removedSelectedPhoto = selectedPhotos.remove(oldPosition);
        selectedPhotos.add(newPosition, removedSelectedPhoto);

        for (int i = 0; i < mListeners.size(); i++)
            //Method triggered to notify listeners about rearranged position change
            mListeners.get(i).onPhotoRearranged(oldPosition, newPosition);
    }

    /**
     * Return a copy of one of the already selected photos
     *
     * @param position integer representing position from where to obtain the desired selected photo
     * @return copy of selected photo
     */
    public String getSelectedPhotoPathCopy(int position) {
        // Throws IndexOutOfBoundsException for a position outside the selection.
        return new String(selectedPhotos.get(position));
    }

    /**
     * Set selected photos model collection
     *
     * @param selectedPhotos holding selected photo models
     */
    public void setSelectedPhotos(ArrayList<String> selectedPhotos) {
        // The list is copied, so later edits to the caller's list do not affect the model.
        // Listeners are not notified.
        this.selectedPhotos = new ArrayList<String>(selectedPhotos);
    }

    /**
     * Get selected photos collection holding photo urls
     *
     * @return ArrayList of string photo urls
     */
    public ArrayList<String> getSelectedPhotos() {
        // A copy is returned; editing it does not change the selection.
        return new ArrayList<String>(selectedPhotos);
    }

    /**
     * Obtain selected photos size.
     *
     * @return integer representing selected photos size
     */
    public int getSelectedPhotosSize() {
        return selectedPhotos.size();
    }

    /**
     * Method used to know whether the number of selected photos has reached the maximum number of photos.
     *
     * @return true if the number of selected photos is at least NUMBER_OF_PHOTOS or false otherwise
     */
    public boolean isNumberOfSelectedPhotosReached() {
        return selectedPhotos.size() >= NUMBER_OF_PHOTOS;
    }

    /**
     * Method used to know whether the number of selected photos is less than the required minimum selected photos of
     * the product
     *
     * @return true if no photo is selected or false otherwise
     */
    public boolean isLessThanMinimumNumberOfSelectedPhotosReached() {
        // The minimum is one photo.
        return selectedPhotos.size() < 1;
    }

    /**
     * Obtain selected page color resource id
     *
     * @return integer representing selected page color resource id
     */
    public synchronized int getSelectedPageColorResourceId() {
        return selectedPageColorResourceId;
    }

    /**
     * Set selected page color resource id
     *
     * @param newSelectedPageColorResourceId integer representing new page color resource id
     */
    public synchronized void setSelectedPageColorResourceId(int newSelectedPageColorResourceId) {
        // Listeners run while this instance's lock is held. The other mutators are not
        // synchronized.
        selectedPageColorResourceId = newSelectedPageColorResourceId;

        for (int i = 0; i < mListeners.size(); i++)
            //Method triggered whenever the page color is changed
            mListeners.get(i).onSelectedPageColorResourceIdReseted(newSelectedPageColorResourceId);
    }

    /**
     * Get album name set by the customer
     *
     * @return string album name set by the customer
     */
    public String getSelectedAlbumName() {
        // A null name is read back as an empty string.
        return selectedAlbumName == null ? "" : selectedAlbumName;
    }

    /**
     * Set album name picked by the customer
     *
     * @param selectedAlbumName string with the album name
     */
    public void setSelectedAlbumName(String selectedAlbumName) {
        this.selectedAlbumName = selectedAlbumName;
    }

    /**
     * Method which indicates whether a photo url is present in selected photos collection
     *
     * @param photoPath holding photo url under query
     * @return true if the photo path is present in selected photos list or false otherwise
     */
    public boolean selectedPhotosContains(String photoPath) {
        return selectedPhotos.contains(photoPath);
    }

    /**
     * Retrieve the index of the selected photo in which the image path matches a given photoImagePath string
     *
     * @param photoPath string containing the string to match
     * @return positive integer represents the index of selected photo in which the photo path matches the required
     * photoPath or -1 on the opposite case
     */
    public int getSelectedPhotoIndexByPath(String photoPath) {
        //Loop over the selected photos collection
        for (int i = 0; i < selectedPhotos.size(); i++) {
            // Matching ignores case. A null photoPath throws NullPointerException once the list is
            // non-empty.
            if (selectedPhotos.get(i).compareToIgnoreCase(photoPath) == 0)
                //Found the selected photo whose path matches with the desired
                return i;
        }
        return -1;
    }

    /**
     * Get number of pages required to hold selected photos, this number is useful for calculating subtotal prices
     * since product price is calculated based on required pages to hold an homogeneous selected photo collection.
     *
     * @return integer representing required pages
     */
    public int getSelectedPhotosRequiredPages() {
        // Two photos per page, rounded up: 5 photos need 2 + 1 = 3 pages, and 0 photos need 0.
        return (getSelectedPhotosSize() / 2) + (getSelectedPhotosSize() % 2);
    }

    public String getSelectedDefaultPhotoFormatSize() {
        return selectedDefaultPhotoFormatSize;
    }

    public void setSelectedDefaultPhotoFormatSize(String selectedDefaultPhotoFormatSize) {
        this.selectedDefaultPhotoFormatSize = selectedDefaultPhotoFormatSize;
    }

    public int getSelectedDefaultPhotoFinishId() {
        // Falls back to NONE_ID when no finish has been chosen.
        return selectedTypeOfFinish != null ? selectedTypeOfFinish.id_finish : ProductDataModel.TypeOfFinish.NONE_ID;
    }


    public String getSelectedDefaultPhotoFinishDesc() {
        return selectedTypeOfFinish != null ? selectedTypeOfFinish.description : ProductDataModel.TypeOfFinish.NONE;
    }

    public void setSelectedTypeOfFinish(TypeOfFinishVO selectedTypeOfFinish) {
        this.selectedTypeOfFinish = selectedTypeOfFinish;
    }

    public TypeOfFinishVO getSelectedTypeOfFinish() {
        return selectedTypeOfFinish;
    }

    public double getSelectedDefaultPhotoUnitPrice() {
        return selectedDefaultPhotoUnitPrice;
    }

    public void setSelectedDefaultPhotoUnitPrice(double selectedDefaultPhotoUnitPrice) {
        this.selectedDefaultPhotoUnitPrice = selectedDefaultPhotoUnitPrice;
    }

    public ArrayList<ItemDiscountVO> getmSelectedDefaultPhotoFinishItemDiscountVOArrayList() {
        return mSelectedDefaultPhotoFinishItemDiscountVOArrayList;
    }


    public void setmSelectedDefaultPhotoFinishItemDiscountVOArrayList(
    VectorItemDiscountVO mselectedDefaultPhotoFinishItemDiscountVOArrayList) {
        // The vector's elements are copied into a new list. A null argument throws
        // NullPointerException.
        mSelectedDefaultPhotoFinishItemDiscountVOArrayList =
                new ArrayList<ItemDiscountVO>(mselectedDefaultPhotoFinishItemDiscountVOArrayList);
    }


    /**
     * Returns a map with one entry keyed by the default format and finish id, with its coupon
     * attached and discounts calculated.
     */
    public Map<String, FormatFinish> getSelectedPhotoByFormatFinish() {
        Map<String, FormatFinish> mMap = new HashMap<String, FormatFinish>();

        // A finish must be selected first. Unlike getSelectedDefaultPhotoFinishId, this call has
        // no fallback, so a null finish throws NullPointerException here.
        String lKey = FormatFinish.Utils.createFormatFinishKey(getSelectedDefaultPhotoFormatSize()
                , String.valueOf(getSelectedTypeOfFinish().id_finish));
        FormatFinish mFormatFinish = mMap.get(lKey);
        if ( mFormatFinish == null) {
            mFormatFinish =  new FormatFinish(getmSelectedDefaultPhotoFinishItemDiscountVOArrayList(),
                    getSelectedDefaultPhotoUnitPrice(), getSelectedTypeOfFinish());
            // The coupon is null when none was added under this key.
            mFormatFinish.setCoupon(mSelectedCoupons.get(lKey));
        }
        mFormatFinish.addTotalQuantity(1);
        mMap.put(lKey, mFormatFinish);

        for (Map.Entry<String, FormatFinish> mEntry : mMap.entrySet()) {
            // Discounts are calculated only after the coupon and quantity are in place.
            mEntry.getValue().calculateDiscounts();
        }
        return mMap;
    }



    /**
     * A null key is ignored, but a null coupon is stored.
     */
    public void addCoupon(String formatFinish, CouponVO coupon) {
        if (formatFinish != null) {
            mSelectedCoupons.put(formatFinish, coupon);
        }
    }

    public void removeCoupon(String formatFinish) {
        if (formatFinish != null) {
            mSelectedCoupons.remove(formatFinish);
        }
    }

    public Map<String, CouponVO> getSelectedCoupons() {
        // The live map is returned, so changes to it affect the model.
        return mSelectedCoupons;
    }

    /**
     * A null vector leaves the previous discounts untouched. Otherwise all discounts are replaced,
     * and for duplicate keys the last product wins.
     */
    public void setShipmentDiscounts(VectorShipmentProduct products) {
        if (products != null) {
            if (mParcelarDiscounts != null) {
                mParcelarDiscounts.clear();
            }

            for (ShipmentProduct p : products) {
                String lFormatFinish =
                        FormatFinish.Utils.createFormatFinishKey(p.product_reference, p.product_finish);
                mParcelarDiscounts.put(lFormatFinish, p.discount);
            }
        }
    }

    /**
     * A null or unknown key yields 0.0.
     */
    public double getShipmentDiscount(String formatFinish) {
        double lValue = 0.0d;
        if (formatFinish != null && mParcelarDiscounts.containsKey(formatFinish)) {
            lValue = mParcelarDiscounts.get(formatFinish).doubleValue();
        }
        return lValue;
    }
}
