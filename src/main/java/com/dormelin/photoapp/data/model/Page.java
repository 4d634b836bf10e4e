/*
 * Models one photo object placed on an album spread, plus the page background and title colours,
 * and writes these values into a DOM page node of an XML template. The full constructor chains to
 * the colour-only one, sizes the photo to at most 70% of the leaf size held by ProductDataModel,
 * centres it on the left or right leaf and shifts its origin for the EXIF rotation. Each of the
 * three update methods takes a page node, overwrites the text of fixed descendant tags, and ends
 * by writing the two background colours through updatePageBackground. Every tag they look up must
 * exist, because the first match is used without a null check.
 */
package com.dormelin.photoapp.data.model;

import com.dormelin.photoapp.util.ImageUtils;
import com.dormelin.photoapp.wizard.ProductDataModel;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Page {

    public static final String TAG = Page.class.getSimpleName();
    /**
     * w, h, x and y are the size and origin of the photo box in leaf pixels; an object on the
     * right leaf has one leaf width added to x.
     */
    private double w;
    private double h;
    private double x;
    private double y;
    private long imageVO;
    private String imgName;
    private double imgWidth;
    private double imgHeight;
    private String imgScale;
    /**
     * imgSrc is the domain URL, the storage folder, a slash and the storage file name, joined with
     * no separator added after the domain, so photoDomainUrl must end with whatever separator the
     * folder needs.
     */
    private String imgSrc;
    private int imgRot;
    private double imgW;
    private double imgH;
    private double imgX;
    private double imgY;
    /**
     * imgScale holds the text of the chosen size multiplier and imgS the text of 1 minus it.
     */
    private String imgS;
    private String nome;
    /**
     * rodar keeps the EXIF rotation in degrees passed to the constructor, while imgRot is set to
     * 0.
     */
    private int rodar;
    private String checksum;
    private String srcOriginal;
    /**
     * Each size field holds the text of the matching multiplier from the upload output, kept even
     * when it is zero; the first positive one, in the order XL, L, M, S, XS, XXS, is the
     * multiplier used for scaling.
     */
    private String XL;
    private String L;
    private String M;
    private String S;
    private String XS;
    private String XXS;
    private String storageFolder;
    private String oldImage;
    private String idUrl;
    private String backgroundStartColor;
    private String backgroundEndColor;
    private String backgroundIdUrl;
    /**
     * Matches the placeholder text TEXTO TESTE with or without square brackets around it, so both
     * "TEXTO TESTE" and "[TEXTO TESTE]" are replaced as a whole.
     */
    private static final Pattern sPattern = Pattern.compile(
            "(\\[?TEXTO TESTE\\]?){1}"
    );

    /**
     * Reads the leaf size from the ProductDataModel singleton, so that must be set before
     * construction. The pageColor call runs first, so the background fields are in place before
     * the layout is computed.
     */
    public Page(
            UploadMobileProjectFileOutput mUploadMobileProjectFileOutput,
            String photoDomainUrl,
            String originalPhotoFileName,
            int rotation,
            boolean firstObjectInPage,
            int pageColor) {

        // Sets the page background color
        this(pageColor);

        int actualWidth = mUploadMobileProjectFileOutput.getWidth();
        int actualHeight = mUploadMobileProjectFileOutput.getHeight();

        // Define the image's size multiplier
        double multiplier = 1D;
        // Takes the first positive multiplier in XL to XXS order; for example XL 0, L 0.5 and M
        // 0.25 give 0.5, and if none is positive the multiplier stays 1.
        if (mUploadMobileProjectFileOutput.getXL() > 0D) {
            multiplier = mUploadMobileProjectFileOutput.getXL();
        } else if (mUploadMobileProjectFileOutput.getL() > 0D) {
            multiplier = mUploadMobileProjectFileOutput.getL();
        } else if (mUploadMobileProjectFileOutput.getM() > 0D) {
            multiplier = mUploadMobileProjectFileOutput.getM();
        } else if (mUploadMobileProjectFileOutput.getS() > 0D) {
            multiplier = mUploadMobileProjectFileOutput.getS();
        } else if (mUploadMobileProjectFileOutput.getXS() > 0D) {
            multiplier = mUploadMobileProjectFileOutput.getXS();
        } else if (mUploadMobileProjectFileOutput.getXXS() > 0D) {
            multiplier = mUploadMobileProjectFileOutput.getXXS();
        }

        final ProductDataModel mProductDataModel = ProductDataModel.getInstance();
        double pageWidth = mProductDataModel.getLeafWidthPx();
        double pageHeight = mProductDataModel.getLeafHeightPx();
        // The target box is 70% of the leaf on each side; a 1000x800 leaf gives 700x560.
        double newWidth = pageWidth * 0.7D;
        double newHeight = pageHeight * 0.7D;

        // Never exceed the photo's actual size
        if (newWidth > actualWidth) {
            newWidth = actualWidth;
        }

        // Each side is clamped on its own, so the box ratio can differ from the photo's here; a
        // 600x2000 photo on that leaf gives 600x560 before the resize step below.
        if (newHeight > actualHeight) {
            newHeight = actualHeight;
        }

        // floor(0.5 + v) rounds halves up to whole pixels, so 559.5 becomes 560 and 559.4 becomes
        // 559.
        int newWidthInt = (int) Math.floor(0.5D + newWidth);
        int newHeightInt = (int) Math.floor(0.5D + newHeight);
        // getResizedDimension is called twice with its arguments swapped, so each call gets the
        // side being computed first and the other side second, for both the requested and the
        // actual size.
        newWidth = ImageUtils.getResizedDimension(
                newWidthInt, newHeightInt,
                actualWidth, actualHeight);
        newHeight = ImageUtils.getResizedDimension(
                newHeightInt, newWidthInt,
                actualHeight, actualWidth);

        // Centres the box on one leaf; with a 1000x800 leaf and a 600x560 box this gives 200 and
        // 120.
        double deltaX = (pageWidth - newWidth) / 2D;
        double deltaY = (pageHeight - newHeight) / 2D;

        // A quarter turn stands the box on its side, so centring uses the swapped size: the same
        // 600x560 box at 90 gives 220 and 100.
        if (rotation == 90 || rotation == 270) {
            deltaX = (pageWidth - newHeight) / 2D;
            deltaY = (pageHeight - newWidth) / 2D;
        }

        // Position the image at the right page
        if (!firstObjectInPage) {
            // The second object of a node belongs on the right leaf, one leaf width further along
            // x, so 200 becomes 1200.
            deltaX += pageWidth;
        }

        // Moves the origin by the box's extent for each turn, so that a clockwise turn about x, y
        // in y-down coordinates lands the box on the centred area: at 90, x gains the height (220
        // + 560 = 780); at 180 both sides are added; at 270, y gains the width. Any other angle
        // leaves the origin where it is.
        switch (rotation) {
            case 90:
                deltaX += newHeight;
                break;
            case 180:
                deltaX += newWidth;
                deltaY += newHeight;
                break;
            case 270:
                deltaY += newWidth;
                break;
            default:
                break;
        }

        w = newWidth;
        h = newHeight;

        x = deltaX;
        y = deltaY;

        imageVO = mUploadMobileProjectFileOutput.getIdPhoto();

        // Photo's storage file name
        imgName = mUploadMobileProjectFileOutput.getStorageFileName();

        // Width, height and scale multiplier of the photo
        // at the backgroung server's photo storage location
        imgWidth = mUploadMobileProjectFileOutput.getWidth() * multiplier;
        // Both sides use the same multiplier, so a 4000x3000 photo with multiplier 0.25 is
        // recorded as 1000x750.
        imgHeight = mUploadMobileProjectFileOutput.getHeight() * multiplier;
        imgScale = String.valueOf(multiplier);

        // Photo image url address
        imgSrc = new StringBuilder(photoDomainUrl)
                .append(mUploadMobileProjectFileOutput.getStorageFolder()).append("/")
                .append(mUploadMobileProjectFileOutput.getStorageFileName())
                .toString();

        // The default angle (in degrees) to rotate the object
        imgRot = 0;
        // The inner image starts the size of the scaled storage image with no offset inside the
        // box.
        imgW = imgWidth;
        imgH = imgHeight;
        imgX = 0;
        imgY = 0;
        // With multiplier 0.5 this is "0.5", and with the default multiplier 1 it is "0.0".
        imgS = String.valueOf(1D - multiplier);
        // A fresh random UUID is drawn on each construction, so two Page objects built from the
        // same upload still get different names.
        nome = UUID.randomUUID().toString();
        rodar = rotation;
        checksum = mUploadMobileProjectFileOutput.getChecksum();
        // srcOriginal starts as the same URL text as imgSrc.
        srcOriginal = imgSrc;
        // Every multiplier is written as text, whether or not it was the one chosen above.
        XL = String.valueOf(mUploadMobileProjectFileOutput.getXL());
        L = String.valueOf(mUploadMobileProjectFileOutput.getL());
        M = String.valueOf(mUploadMobileProjectFileOutput.getM());
        S = String.valueOf(mUploadMobileProjectFileOutput.getS());
        XS = String.valueOf(mUploadMobileProjectFileOutput.getXS());
        XXS = String.valueOf(mUploadMobileProjectFileOutput.getXXS());
        storageFolder = mUploadMobileProjectFileOutput.getStorageFolder();
        oldImage = "false";
        idUrl = String.valueOf(mUploadMobileProjectFileOutput.getIdUrl());
    }

    /**
     * Sets only the background colours, both to the decimal text of pageColor, so start and end
     * always match; the photo fields keep their Java defaults. Pages builds this form only for the
     * title and last page, whose update methods read nothing but the background fields and the
     * arguments passed in.
     */
    public Page(int pageColor) {
        backgroundStartColor = String.valueOf(pageColor);
        backgroundEndColor = backgroundStartColor;
    }

    public double getW() {
        return w;
    }

    public void setW(double w) {
        this.w = w;
    }

    public double getH() {
        return h;
    }

    public void setH(double h) {
        this.h = h;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public long getImageVO() {
        return imageVO;
    }

    public void setImageVO(long imageVO) {
        this.imageVO = imageVO;
    }

    public String getImgName() {
        return imgName;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public double getImgWidth() {
        return imgWidth;
    }

    public void setImgWidth(double imgWidth) {
        this.imgWidth = imgWidth;
    }

    public double getImgHeight() {
        return imgHeight;
    }

    public void setImgHeight(double imgHeight) {
        this.imgHeight = imgHeight;
    }

    public String getImgScale() {
        return imgScale;
    }

    public void setImgScale(String imgScale) {
        this.imgScale = imgScale;
    }

    public String getImgSrc() {
        return imgSrc;
    }

    public void setImgSrc(String imgSrc) {
        this.imgSrc = imgSrc;
    }

    public int getImgRot() {
        return imgRot;
    }

    public void setImgRot(int imgRot) {
        this.imgRot = imgRot;
    }

    public double getImgW() {
        return imgW;
    }

    public void setImgW(double imgW) {
        this.imgW = imgW;
    }

    public double getImgH() {
        return imgH;
    }

    public void setImgH(double imgH) {
        this.imgH = imgH;
    }

    public double getImgX() {
        return imgX;
    }

    public void setImgX(double imgX) {
        this.imgX = imgX;
    }

    public double getImgY() {
        return imgY;
    }

    public void setImgY(double imgY) {
        this.imgY = imgY;
    }

    public String getImgS() {
        return imgS;
    }

    public void setImgS(String imgS) {
        this.imgS = imgS;
    }

    public int getRodar() {
        return rodar;
    }

    public void setRodar(int rodar) {
        this.rodar = rodar;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public String getSrcOriginal() {
        return srcOriginal;
    }

    public void setSrcOriginal(String srcOriginal) {
        this.srcOriginal = srcOriginal;
    }

    public String getXL() {
        return XL;
    }

    public void setXL(String XL) {
        this.XL = XL;
    }

    public String getL() {
        return L;
    }

    public void setL(String l) {
        L = l;
    }

    public String getM() {
        return M;
    }

    public void setM(String m) {
        M = m;
    }

    public String getS() {
        return S;
    }

    public void setS(String s) {
        S = s;
    }

    public String getXS() {
        return XS;
    }

    public void setXS(String XS) {
        this.XS = XS;
    }

    public String getXXS() {
        return XXS;
    }

    public void setXXS(String XXS) {
        this.XXS = XXS;
    }

    public String getStorageFolder() {
        return storageFolder;
    }

    public void setStorageFolder(String storageFolder) {
        this.storageFolder = storageFolder;
    }

    public String getOldImage() {
        return oldImage;
    }

    public void setOldImage(String oldImage) {
        this.oldImage = oldImage;
    }

    public String getIdUrl() {
        return idUrl;
    }

    public void setIdUrl(String idUrl) {
        this.idUrl = idUrl;
    }

    public String getBackgroundStartColor() {
        return backgroundStartColor;
    }

    public void setBackgroundStartColor(String backgroundStartColor) {
        this.backgroundStartColor = backgroundStartColor;
    }

    public String getBackgroundEndColor() {
        return backgroundEndColor;
    }

    public void setBackgroundEndColor(String backgroundEndColor) {
        this.backgroundEndColor = backgroundEndColor;
    }

    public String getBackgroundIdUrl() {
        return backgroundIdUrl;
    }

    public void setBackgroundIdUrl(String backgroundIdUrl) {
        this.backgroundIdUrl = backgroundIdUrl;
    }


    /**
     * The first color descendant gets titleColor, and in the first texto, plainText, htmlText,
     * span and line descendants the sPattern placeholder is replaced by titleText.
     * getElementsByTagName searches all descendants in document order, and setTextContent replaces
     * all children with one text node, so any child elements inside these tags are flattened to
     * their text.
     */
    public void updateTitlePageNode(
            Node contentsPage,
            String titleText,
            String titleColor) {

        Element mElement = (Element) contentsPage;

        NodeList mNodeList = mElement.getElementsByTagName("color");
        Element mColorElement = (Element) mNodeList.item(0);
        mColorElement.setTextContent(titleColor);

        mNodeList = mElement.getElementsByTagName("texto");
        Element mHTMLTextElement = (Element) mNodeList.item(0);
        // Recolouring runs on the template text before the placeholder is replaced, so any
        // "#ffffff" inside titleText itself is left as typed.
        Matcher mHTMLTextMatcher = sPattern.matcher(
                updateHTMLColorTagAttribute(
                        mHTMLTextElement.getTextContent(),
                        titleColor)
        );
        // titleText is inserted literally, '$' and '\' included.
        mHTMLTextElement.setTextContent(
                mHTMLTextMatcher.replaceAll(Matcher.quoteReplacement(titleText))
        );

        // plainText, span and line only get the placeholder replaced; their colour literals are
        // left as they are.
        mNodeList = mElement.getElementsByTagName("plainText");
        Element mPlainTextElement = (Element) mNodeList.item(0);
        Matcher mPlainTextMatcher = sPattern.matcher(
                mPlainTextElement.getTextContent()
        );
        mPlainTextElement.setTextContent(
                mPlainTextMatcher.replaceAll(Matcher.quoteReplacement(titleText))
        );
        mNodeList = mElement.getElementsByTagName("htmlText");
        Element mHTMLTextXMLTagElement = (Element) mNodeList.item(0);
        Matcher mHTMLTextXMLTagMatcher = sPattern.matcher(
                updateHTMLColorTagAttribute(
                        mHTMLTextXMLTagElement.getTextContent(),
                        titleColor)
        );
        mHTMLTextXMLTagElement.setTextContent(
                mHTMLTextXMLTagMatcher.replaceAll(Matcher.quoteReplacement(titleText))
        );

        mNodeList = mElement.getElementsByTagName("span");
        Element mSpanElement = (Element) mNodeList.item(0);
        Matcher mSpanMatcher = sPattern.matcher(
                mSpanElement.getTextContent()
        );
        mSpanElement.setTextContent(mSpanMatcher.replaceAll(Matcher.quoteReplacement(titleText)));

        mNodeList = mElement.getElementsByTagName("line");
        Element mLineElement = (Element) mNodeList.item(0);
        Matcher mLineMatcher = sPattern.matcher(
                mLineElement.getTextContent()
        );
        mLineElement.setTextContent(mLineMatcher.replaceAll(Matcher.quoteReplacement(titleText)));

        // The background is written last, after all title tags, by the same helper the other two
        // update methods use.
        mNodeList = mElement.getElementsByTagName("background");
        Element mBackgroundElement = (Element) mNodeList.item(0);
        updatePageBackground(mBackgroundElement);
    }

    /**
     * objectIndex counts object elements across the whole page node in document order; Pages
     * passes 0 for the left-leaf photo and 1 for the right. Inside that object the first
     * descendant with each tag name is overwritten. Names are case-sensitive and exact, so L and
     * XL, or imgW and imgWidth, are separate tags. Numbers are written by String.valueOf, so a
     * double 600 becomes "600.0".
     */
    public void updateIntermediatePageNode(Node contentsPage,
                                           int objectIndex) {

        Element mElement = (Element) contentsPage;
        NodeList mNodeList = mElement.getElementsByTagName("object");
        // item returns null when objectIndex is past the last object, and the first lookup below
        // then throws NullPointerException.
        Element mPageObjectElement = (Element) mNodeList.item(objectIndex);

        // w tag
        mNodeList = mPageObjectElement.getElementsByTagName("w");
        mNodeList.item(0).setTextContent(String.valueOf(getW()));

        // h tag
        mNodeList = mPageObjectElement.getElementsByTagName("h");
        mNodeList.item(0).setTextContent(String.valueOf(getH()));

        // x tag
        mNodeList = mPageObjectElement.getElementsByTagName("x");
        mNodeList.item(0).setTextContent(String.valueOf(getX()));

        // y tag
        mNodeList = mPageObjectElement.getElementsByTagName("y");
        mNodeList.item(0).setTextContent(String.valueOf(getY()));

        // imageVO tag
        mNodeList = mPageObjectElement.getElementsByTagName("imageVO");
        mNodeList.item(0).setTextContent(String.valueOf(getImageVO()));

        // imgName tag
        mNodeList = mPageObjectElement.getElementsByTagName("imgName");
        mNodeList.item(0).setTextContent(getImgName());

        // imgWidth tag
        mNodeList = mPageObjectElement.getElementsByTagName("imgWidth");
        mNodeList.item(0).setTextContent(String.valueOf(getImgWidth()));

        // imgHeight tag
        mNodeList = mPageObjectElement.getElementsByTagName("imgHeight");
        mNodeList.item(0).setTextContent(String.valueOf(getImgHeight()));

        // imgScale tag
        mNodeList = mPageObjectElement.getElementsByTagName("imgScale");
        mNodeList.item(0).setTextContent(getImgScale());

        //imgSrc tag
        mNodeList = mPageObjectElement.getElementsByTagName("imgSrc");
        mNodeList.item(0).setTextContent(getImgSrc());

        // imgRot tag
        mNodeList = mPageObjectElement.getElementsByTagName("imgRot");
        mNodeList.item(0).setTextContent(String.valueOf(getImgRot()));

        // imgW tag
        mNodeList = mPageObjectElement.getElementsByTagName("imgW");
        mNodeList.item(0).setTextContent(String.valueOf(getImgW()));

        // imgH tag
        mNodeList = mPageObjectElement.getElementsByTagName("imgH");
        mNodeList.item(0).setTextContent(String.valueOf(getImgH()));

        // imgX tag
        mNodeList = mPageObjectElement.getElementsByTagName("imgX");
        mNodeList.item(0).setTextContent(String.valueOf(getImgX()));

        // imgY tag
        mNodeList = mPageObjectElement.getElementsByTagName("imgY");
        mNodeList.item(0).setTextContent(String.valueOf(getImgY()));

        // imgS tag
        mNodeList = mPageObjectElement.getElementsByTagName("imgS");
        mNodeList.item(0).setTextContent(getImgS());

        // nome tag
        mNodeList = mPageObjectElement.getElementsByTagName("nome");
        mNodeList.item(0).setTextContent(getNome());

        // rodar tag
        mNodeList = mPageObjectElement.getElementsByTagName("rodar");
        mNodeList.item(0).setTextContent(String.valueOf(getRodar()));

        // checksum tag
        mNodeList = mPageObjectElement.getElementsByTagName("checksum");
        mNodeList.item(0).setTextContent(getChecksum());

        // srcOriginal tag
        mNodeList = mPageObjectElement.getElementsByTagName("srcOriginal");
        mNodeList.item(0).setTextContent(getSrcOriginal());

        // XL tag
        mNodeList = mPageObjectElement.getElementsByTagName("XL");
        mNodeList.item(0).setTextContent(getXL());

        // L tag
        mNodeList = mPageObjectElement.getElementsByTagName("L");
        mNodeList.item(0).setTextContent(getL());

        // M tag
        mNodeList = mPageObjectElement.getElementsByTagName("M");
        mNodeList.item(0).setTextContent(getM());

        // S tag
        mNodeList = mPageObjectElement.getElementsByTagName("S");
        mNodeList.item(0).setTextContent(getS());

        // XS tag
        mNodeList = mPageObjectElement.getElementsByTagName("XS");
        mNodeList.item(0).setTextContent(getXS());

        // XXS tag
        mNodeList = mPageObjectElement.getElementsByTagName("XXS");
        mNodeList.item(0).setTextContent(getXXS());

        // storageFolder tag
        mNodeList = mPageObjectElement.getElementsByTagName("storageFolder");
        mNodeList.item(0).setTextContent(getStorageFolder());

        // oldImage tag
        mNodeList = mPageObjectElement.getElementsByTagName("oldImage");
        mNodeList.item(0).setTextContent(getOldImage());

        // idUrl tag
        mNodeList = mPageObjectElement.getElementsByTagName("idUrl");
        mNodeList.item(0).setTextContent(getIdUrl());

        // Update page background
        mNodeList = mElement.getElementsByTagName("background");
        Element mBackgroundElement = (Element) mNodeList.item(0);
        updatePageBackground(mBackgroundElement);
    }

    /**
     * Only the background colours are written for the closing page; its other tags keep their
     * template text.
     */
    public void updateLastPageNode(Node contentsPage) {

        Element mElement = (Element) contentsPage;
        NodeList mNodeList = mElement.getElementsByTagName("background");
        Element mBackgroundElement = (Element) mNodeList.item(0);
        // Update page background
        updatePageBackground(mBackgroundElement);
    }

    /**
     * Precondition: the background element is not null and has startColor and endColor
     * descendants; only the first of each is written.
     */
    private void updatePageBackground(Element backgroundElement) {

        // startColor
        NodeList mNodeList = backgroundElement.getElementsByTagName("startColor");
        mNodeList.item(0).setTextContent(getBackgroundStartColor());

        // endColor
        mNodeList = backgroundElement.getElementsByTagName("endColor");
        mNodeList.item(0).setTextContent(getBackgroundEndColor());
    }

    /**
     * Rewrites every lowercase "#ffffff" in the given text: when titleTextColor equals "16777215"
     * ignoring case it becomes "#FFFFFF", otherwise "#000000". Uppercase "#FFFFFF" is matched in
     * neither branch, so text already uppercased by an earlier call stays as it is. The parameter
     * tag holds the element's text, not a tag name.
     */
    private String updateHTMLColorTagAttribute(String tag, String titleTextColor) {

        final String white = "#ffffff";

        if (titleTextColor.compareToIgnoreCase("16777215") == 0) {
            return tag.replace(white, white.toUpperCase());
        }

        return tag.replace(white, "#000000");
    }
}
