/*
 * Reads the album product's reference, category, cover reference and pixel size from the bundled
 * album.xml asset, and writes a per-project copy of that same template with the order values
 * filled in. Both paths parse the asset afresh through readTemplate, so the asset itself is never
 * changed. getAlbumDataFromXMLFile fills the read-only fields, while the setters feed
 * updateGetAlbumXMLFile and must be called before it. Each write goes to the same cache file, so
 * the latest call replaces the previous output.
 */
package com.dormelin.photoapp.data.model;

import android.content.Context;

import java.io.File;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The album product bundled with the app (asset album.xml: reference, category, cover and size in
 * pixels) and the album.xml of a project, written from that template for the upload.
 */
public class Album {

    public static final String TAG = Album.class.getSimpleName();
    /**
     * Serves as the asset name that readTemplate opens and as the name of the output file in the
     * cache directory.
     */
    private static final String FILE_NAME = "album.xml";

    /**
     * The five fields from mRef to mHeightPX come only from the template and are null when their
     * element is missing; the fields from mThumb on are set only through the setters and are only
     * ever written out.
     */
    private String mRef;
    private String mRefCategory;
    private String mRefCover;
    private String mWidthPX;
    private String mHeightPX;
    private String mThumb;
    private String mName;
    private String mLang;
    private String mPrice;
    private String mCurrency;
    private String mCodAlbum;
    private String mCodClient;
    private String mCoverText;

    /**
     * Reads the album's product data from the asset template.
     */
    public static Album getAlbumDataFromXMLFile(Context ctx) throws Exception {
        // Throws if the asset is absent or is not well-formed XML, so the caller never gets a
        // partly filled Album.
        Element root = readTemplate(ctx).getDocumentElement();
        Album album = new Album();
        album.mRef = text(root, "ref");
        album.mRefCategory = text(root, "refCategory");
        album.mRefCover = text(root, "refCover");
        // Width and height stay trimmed strings; nothing here checks that they hold numbers.
        album.mWidthPX = text(root, "widthPX");
        album.mHeightPX = text(root, "heightPX");
        return album;
    }

    /**
     * Where the project's thumb is served: the customers' base URL, the customer, the project.
     */
    public static String buildThumb(String urlCliente, String clienteCode, String projectCode) {
        // Plain concatenation with nothing inserted between urlCliente and clienteCode, so the
        // base must already end with its separator; for example "base/", "12" and "7" give
        // "base/12/7/thumb.jpg".
        return urlCliente + clienteCode + "/" + projectCode + "/thumb.jpg";
    }

    /**
     * Writes the project's album.xml to the cache directory: the template with the values set on
     * this album, and returns it.
     */
    public File updateGetAlbumXMLFile(Context ctx) throws Exception {
        Document xmlDoc = readTemplate(ctx);
        Element root = xmlDoc.getDocumentElement();
        // Pairs of tag name and value; missing tags are appended to the root in this order.
        String[][] values = {{"thumb", mThumb}, {"name", mName}, {"lang", mLang}, {"price", mPrice},
                {"currency", mCurrency}, {"codAlbum", mCodAlbum}, {"codClient", mCodClient},
                {"coverText", mCoverText}};
        for (String[] value : values) {
            NodeList nodes = root.getElementsByTagName(value[0]);
            // getElementsByTagName searches all descendants, so the first matching element
            // anywhere under the root is updated; when there is none, a new element is appended as
            // the root's last child.
            Element element = nodes.getLength() > 0 ? (Element) nodes.item(0)
                    : (Element) root.appendChild(xmlDoc.createElement(value[0]));
            // A null field becomes an empty element instead of being dropped, so the written file
            // holds all eight tags.
            element.setTextContent(value[1] != null ? value[1] : "");
        }
        File retFile = new File(ctx.getCacheDir(), FILE_NAME);
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        // Overwrites any album.xml that an earlier call left in the cache directory.
        transformer.transform(new DOMSource(xmlDoc), new StreamResult(retFile));
        return retFile;
    }

    /**
     * Parses a new DOM on every call, so edits made by updateGetAlbumXMLFile reach neither the
     * asset nor a later read.
     */
    private static Document readTemplate(Context ctx) throws Exception {
        InputStream in = ctx.getAssets().open(FILE_NAME);
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } finally {
            // Closing in finally releases the asset stream even when parsing throws.
            in.close();
        }
    }

    private static String text(Element root, String name) {
        NodeList nodes = root.getElementsByTagName(name);
        // Returns the first matching descendant's text, trimmed; a missing tag gives null rather
        // than an empty string, so callers can tell absent from blank.
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : null;
    }

    public String getRef() {
        return mRef;
    }

    public String getRefCategory() {
        return mRefCategory;
    }

    public String getRefCover() {
        return mRefCover;
    }

    public String getWidthPX() {
        return mWidthPX;
    }

    public String getHeightPX() {
        return mHeightPX;
    }

    public void setThumb(String thumb) {
        mThumb = thumb;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setLang(String lang) {
        mLang = lang;
    }

    public void setPrice(String price) {
        mPrice = price;
    }

    public void setCurrency(String currency) {
        mCurrency = currency;
    }

    public void setCodAlbum(String codAlbum) {
        mCodAlbum = codAlbum;
    }

    public void setCodClient(String codClient) {
        mCodClient = codClient;
    }

    public void setCoverText(String coverText) {
        mCoverText = coverText;
    }
}
