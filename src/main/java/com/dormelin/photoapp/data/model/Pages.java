/*
 * Holds the data for one album upload (a version, album and client codes, title text and colour,
 * page colour, and two parallel lists of upload descriptors and local file paths) and turns it
 * into an XML file. updateGetPagesXMLFile parses the pages.xml asset and writes the header codes.
 * When the customer URL is set, it fills the title node, two photo objects per middle node and the
 * background of the last node, each through a Page. The DOM is then written, indented and with an
 * XML declaration, to pages.xml in the cache directory, and that File is returned.
 */
package com.dormelin.photoapp.data.model;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.text.TextUtils;

import com.dormelin.photoapp.util.ImageUtils;
import com.dormelin.photoapp.util.Utils;
import com.dormelin.photoapp.wizard.CustomerDataModel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Pages {

    public static final String TAG = Pages.class.getSimpleName();
    private String version;
    private String codAlbum;
    private String codClient;
    /**
     * The two lists are read by the same index, so the descriptor and the path at one index must
     * describe the same photo.
     */
    private ArrayList<UploadMobileProjectFileOutput> mUploadMobileProjectFileOutputArrayList;
    private ArrayList<String> originalFilePaths;
    /**
     * Colours are kept as ints and handed to Page as decimal text.
     */
    private int pageColor;
    private int titleColor;
    private String titleText;

    public Pages(
            String version,
            String codAlbum,
            String codClient,
            ArrayList<UploadMobileProjectFileOutput> mUploadMobileProjectFileOutputArrayList,
            ArrayList<String> originalFilePaths,
            String titleText,
            int titleColor,
            int pageColor) {

        this.version = version;
        this.codAlbum = codAlbum;
        this.codClient = codClient;
        this.mUploadMobileProjectFileOutputArrayList = mUploadMobileProjectFileOutputArrayList;
        this.originalFilePaths = originalFilePaths;
        this.pageColor = pageColor;
        this.titleColor = titleColor;
        this.titleText = titleText;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getCodAlbum() {
        return codAlbum;
    }

    public String getCodClient() {
        return codClient;
    }

    public ArrayList<UploadMobileProjectFileOutput> getmUploadMobileProjectFileOutputArrayList() {
        return mUploadMobileProjectFileOutputArrayList;
    }

    public void setmUploadMobileProjectFileOutputArrayList(ArrayList<UploadMobileProjectFileOutput> mUploadMobileProjectFileOutputArrayList) {
        this.mUploadMobileProjectFileOutputArrayList = mUploadMobileProjectFileOutputArrayList;
    }

    public ArrayList<String> getOriginalFilePaths() {
        return originalFilePaths;
    }

    public void setOriginalFilePaths(ArrayList<String> originalFilePaths) {
        this.originalFilePaths = originalFilePaths;
    }

    public int getPageColor() {
        return pageColor;
    }

    public void setPageColor(int pageColor) {
        this.pageColor = pageColor;
    }

    public void setCodAlbum(String codAlbum) {
        this.codAlbum = codAlbum;
    }

    public void setCodClient(String codClient) {
        this.codClient = codClient;
    }

    public String getTitleText() {
        return titleText;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    /**
     * Each call re-reads the asset template, so nothing from an earlier call carries over, and
     * writes the same cache file again. Parser, IO and transform errors go to the caller.
     */
    public File updateGetPagesXMLFile(Context mContext )
            throws IOException, ParserConfigurationException, SAXException, TransformerException, TransformerConfigurationException {

        String fileName = "pages.xml";
        File retFile = new File(mContext.getCacheDir(), fileName );
        AssetManager mAssetManager = mContext.getAssets();
        InputStream ims = mAssetManager.open(fileName);
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
        Document xmlDoc;
        // The stream is closed in finally, so it is released even when parsing fails.
        try {
            xmlDoc = documentBuilder.parse(ims);
        } finally {
            ims.close();
        }

        // Uses the first contents element. The page nodes are contents elements nested inside it,
        // and getElementsByTagName on an element returns only its descendants, so this element is
        // not in the page list read below.
        Element fileContents = (Element) xmlDoc.getElementsByTagName("contents").item(0);

        // '<version>' child element
        NodeList mNodeList = fileContents.getElementsByTagName("version");
        // The template must have version, codAlbum and codClient descendants; a missing one makes
        // item(0) null and throws NullPointerException.
        mNodeList.item(0).setTextContent(getVersion());

        // '<codAlbum>' child element
        mNodeList = fileContents.getElementsByTagName("codAlbum");
        mNodeList.item(0).setTextContent(getCodAlbum());

        // '<codClient>' child element
        mNodeList = fileContents.getElementsByTagName("codClient");
        mNodeList.item(0).setTextContent(getCodClient());

        /* Updates all the '<contents>' child elements */
        mNodeList = fileContents.getElementsByTagName("contents");

        String photoDomainUrl = CustomerDataModel.getInstance().getUrl();
        // With no customer URL, only the three header fields change and every page node is written
        // back as in the template.
        if( !TextUtils.isEmpty( photoDomainUrl ) ) {

            // firstIndex stays 1 when no page node has PAGE equal to "0". getAttribute gives an
            // empty string for a missing attribute, which the isEmpty check skips. The first match
            // wins, so PAGE values "0", "1", "2" give 0.
            int firstIndex = 1;
            for(int index=0;index<mNodeList.getLength();index++) {

                Element mElement = (Element)mNodeList.item(index);
                String pageNumber = mElement.getAttribute("PAGE");
                if( !TextUtils.isEmpty( pageNumber ) &&
                        pageNumber.compareTo("0") == 0 ) {

                    firstIndex = index;
                    break;
                }
            }

            // The title uses the colour-only Page, since that update reads only the passed title
            // text and colour plus the background fields.
            Page mPage = new Page(getPageColor());
            mPage.updateTitlePageNode(
                    mNodeList.item(firstIndex),
                    getTitleText(),
                    String.valueOf(getTitleColor())
            );

            // The last node is reserved for the last page, so the loop stops before it. Each node
            // after the title takes two photos at imgIndex = (i - firstIndex - 1) * 2. With
            // firstIndex 0, node 1 gets photos 0 and 1, and node 2 gets photos 2 and 3. Both lists
            // are read in parallel and need at least 2 * (lastPageIndex - firstIndex - 1) entries,
            // or get throws IndexOutOfBoundsException.
            int lastPageIndex = (mNodeList.getLength()-1);
            for(int i=(firstIndex+1);i<lastPageIndex;i++) {

                // Process first page image
                int imgIndex = (i - firstIndex - 1) * 2;
                // The first photo of each node fills object 0 with firstObjectInPage true, which
                // puts it on the left leaf.
                UploadMobileProjectFileOutput mUploadMobileProjectFileOutput = getmUploadMobileProjectFileOutputArrayList().get( imgIndex );
                String filePath = getOriginalFilePaths().get( imgIndex );
                // A null descriptor or an empty path skips this object and leaves its tags as in
                // the template, but imgIndex still advances, so later photos keep their slots.
                if( mUploadMobileProjectFileOutput != null && !TextUtils.isEmpty( filePath ) ) {

                    String originalFileName = new File( filePath ).getName();
                    if( !TextUtils.isEmpty( originalFileName ) ) {

                        // Rotation stays 0 unless the file's URI and MIME type allow EXIF reading;
                        // the EXIF rotation is then used when it is nonzero or the image is
                        // flagged as flipped.
                        int rotation = 0;
                        Uri mUri = Uri.fromFile( new File( filePath ) );
                        if (ImageUtils.canDefineExifParams(mUri.toString(), Utils.FileUtils.getMimeType(filePath))){

                            ImageUtils.ExifInfo exif = ImageUtils.defineExifOrientation(ImageUtils.getPath(mContext, mUri));
                            if (exif.flipHorizontal || exif.rotation != 0) {
                                rotation = exif.rotation;
                            }
                        }

                        // First page
                        Page mPageA = new Page(
                                mUploadMobileProjectFileOutput,
                                photoDomainUrl,
                                originalFileName,
                                rotation,
                                true,
                                getPageColor()
                        );
                        // Update current page's node
                        mPageA.updateIntermediatePageNode(mNodeList.item(i), 0);
                    }

                }

                // The second photo fills object 1 with firstObjectInPage false, so Page places it
                // one leaf width to the right; the same null, path and EXIF rules apply.
                imgIndex++;
                mUploadMobileProjectFileOutput = getmUploadMobileProjectFileOutputArrayList().get( imgIndex );
                filePath = getOriginalFilePaths().get( imgIndex );
                if( mUploadMobileProjectFileOutput != null && !TextUtils.isEmpty( filePath ) ) {

                    String originalFileName = new File( filePath ).getName();
                    if( !TextUtils.isEmpty( originalFileName ) ) {

                        int rotation = 0;
                        Uri mUri = Uri.fromFile( new File( filePath ) );
                        if (ImageUtils.canDefineExifParams(mUri.toString(), Utils.FileUtils.getMimeType(filePath))){

                            ImageUtils.ExifInfo exif = ImageUtils.defineExifOrientation(ImageUtils.getPath(mContext, mUri));
                            if (exif.flipHorizontal || exif.rotation != 0) {
                                rotation = exif.rotation;
                            }
                        }

                        // Second page
                        Page mPageB = new Page(
                                mUploadMobileProjectFileOutput,
                                photoDomainUrl,
                                originalFileName,
                                rotation,
                                false,
                                getPageColor()
                        );
                        // Update current page's node
                        mPageB.updateIntermediatePageNode(mNodeList.item(i), 1);
                    }

                }
            }

            // Update the last page's background color
            Page mLastPage = new Page(getPageColor());
            // Targets the final contents node, the one the loop above stops short of.
            mLastPage.updateLastPageNode(mNodeList.item(mNodeList.getLength()-1));
        }

        // Serialises the whole document into retFile, indented and with the XML declaration kept,
        // replacing what an earlier call wrote there.
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
        StreamResult result = new StreamResult( retFile );
        DOMSource source = new DOMSource( xmlDoc );
        transformer.transform( source, result );

        return retFile;
    }
}
