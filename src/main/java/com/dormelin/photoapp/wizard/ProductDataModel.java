/*
 * Holds the product settings for the current order in one process-wide instance. getInstance
 * creates that instance lazily under the class lock. destroyInstance clears the static reference,
 * so the next getInstance call builds a new instance with the field defaults. The other members
 * are getters and setters for identifiers, codes, leaf pixel size, the finish list and the
 * product, plus a static helper for a finish's extra price and finish id constants.
 */
package com.dormelin.photoapp.wizard;

import com.dormelin.photoapp.data.soapWS.Product;
import com.dormelin.photoapp.data.soapWS.TypeOfFinishVO;
import com.dormelin.photoapp.data.soapWS.VectorItemPrice;
import com.dormelin.photoapp.data.soapWS.VectorTypeOfFinishVO;

public class ProductDataModel {
    public static final String TAG = ProductDataModel.class.getSimpleName();
    /**
     * Every getInstance caller shares this instance until destroyInstance sets it back to null.
     */
    private static ProductDataModel instance = null;
    private int idCategory = 0;
    private int idPhotoCategory = 1;
    private String reference = "";
    private String ref_category = "";
    private String description = "";
    private int revision = 0;

    private String extraCode1 = "";
    private String extraCode2 = "";
    private int id_printer = 0;
    /**
     * Both sizes stay 0 until a setter supplies the leaf size in pixels.
     */
    private double leafWidthPx = 0, leafHeightPx = 0;
    /**
     * This defaults to an empty vector, so the getter returns a non-null value unless a caller
     * sets null.
     */
    private VectorTypeOfFinishVO mVectorTypeOfFinishVO = new VectorTypeOfFinishVO();
    private Product mProduct = new Product();

    /**
     * ProductDataModel Constructor
     */
    private ProductDataModel() {
    }

    /**
     * Get ProductDataModel Instance
     *
     * @return singleton instance
     */
    public static synchronized ProductDataModel getInstance() {
        // The check and the creation both run under the class lock, so concurrent first calls
        // still build only one instance.
        if (instance == null) {
            instance = new ProductDataModel();
        }

        return instance;
    }

    /**
     * Destroy the singleton instance, should be called when the ProductDataModel is not needed anymore
     */
    public synchronized void destroyInstance() {
        // Code that already holds the old instance keeps using it and its values. Only later
        // getInstance calls get a fresh instance with defaults.
        instance = null;
    }

    public int getIdCategory() {
        return idCategory;
    }

    public void setIdCategory(int idCategory) {
        this.idCategory = idCategory;
    }

    public int getIdPhotoCategory() {
        return idPhotoCategory;
    }

    public void setIdPhotoCategory(int idPhotoCategory) {
        this.idPhotoCategory = idPhotoCategory;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getRef_category() {
        return ref_category;
    }

    public void setRef_category(String ref_category) {
        this.ref_category = ref_category;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getRevision() {
        return revision;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }

    public String getExtraCode1() {
        return extraCode1;
    }

    public void setExtraCode1(String extraCode1) {
        this.extraCode1 = extraCode1;
    }

    public String getExtraCode2() {
        return extraCode2;
    }

    public void setExtraCode2(String extraCode2) {
        this.extraCode2 = extraCode2;
    }

    public int getId_printer() {
        return id_printer;
    }

    public void setId_printer(int id_printer) {
        this.id_printer = id_printer;
    }

    public double getLeafWidthPx() {
        return leafWidthPx;
    }

    public void setLeafWidthPx(double leafWidthPx) {
        this.leafWidthPx = leafWidthPx;
    }

    public double getLeafHeightPx() {
        return leafHeightPx;
    }

    public void setLeafHeightPx(double leafHeightPx) {
        this.leafHeightPx = leafHeightPx;
    }

    public VectorTypeOfFinishVO getmVectorTypeOfFinishVO() {
        return mVectorTypeOfFinishVO;
    }

    public void setmVectorTypeOfFinishVO(VectorTypeOfFinishVO mVectorTypeOfFinishVO) {
        // The passed reference is stored as is, so later changes to that vector show through the
        // getter.
        this.mVectorTypeOfFinishVO = mVectorTypeOfFinishVO;
    }

    public Product getmProduct() {
        return mProduct;
    }

    public void setmProduct(Product mProduct) {
        this.mProduct = mProduct;
    }




    public static double getPhotoExtraPriceByidCurrency(VectorItemPrice mVectorItemPrice, TypeOfFinishVO mTypeOfFinishVO,String idCurrency){
        // The result is read from the extra_price field of the given finish.
        return mTypeOfFinishVO.extra_price;
    }

    /**
     * SelectedPhotoModel falls back to NONE_ID and NONE when no finish is selected.
     */
    public interface TypeOfFinish {
        public int NONE_ID = 1;
        public int BRILLHO_ID = 21;
        public int MATTE_ID = 6;
        public String NONE = "None";
    }
}
