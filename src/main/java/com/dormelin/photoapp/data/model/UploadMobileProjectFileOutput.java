/*
 * Maps the server's XML answer to a project file upload or publish onto private fields through
 * Simple XML annotations and exposes them read-only. Only storageFileName is required, so parsing
 * fails when it is missing. Every other element may be absent, which leaves null for the strings
 * and 0 for the numbers.
 */
package com.dormelin.photoapp.data.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The server's answer to an upload or publish of a project file: where it stored the file, its
 * checksum, the image's size and the size factors of its stored copies.
 */
@Root(name = "UploadMobileProjectFileOutput")
public class UploadMobileProjectFileOutput {

    /**
     * Element names are matched exactly, case included, so each name must follow the server's XML.
     */
    @Element(name = "storageFileName")
    private String mStorageFileName;
    @Element(name = "storageFolder", required = false)
    private String mStorageFolder;
    @Element(name = "checksum", required = false)
    private String mChecksum;
    /**
     * Filled from the answer like the other fields, but no getter exposes it.
     */
    @Element(name = "size", required = false)
    private long mSize;
    @Element(name = "width", required = false)
    private int mWidth;
    @Element(name = "height", required = false)
    private int mHeight;
    /**
     * The six factors from XL to XXS are doubles; an absent element leaves 0, which callers cannot
     * tell apart from a real 0.
     */
    @Element(name = "XL", required = false)
    private double mXL;
    @Element(name = "L", required = false)
    private double mL;
    @Element(name = "M", required = false)
    private double mM;
    @Element(name = "S", required = false)
    private double mS;
    @Element(name = "XS", required = false)
    private double mXS;
    @Element(name = "XXS", required = false)
    private double mXXS;
    /**
     * A long, unlike idUrl, which is read as an int.
     */
    @Element(name = "idPhoto", required = false)
    private long mIdPhoto;
    @Element(name = "idUrl", required = false)
    private int mIdUrl;

    public String getStorageFileName() {
        return mStorageFileName;
    }

    public String getStorageFolder() {
        return mStorageFolder;
    }

    public String getChecksum() {
        return mChecksum;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public double getXL() {
        return mXL;
    }

    public double getL() {
        return mL;
    }

    public double getM() {
        return mM;
    }

    public double getS() {
        return mS;
    }

    public double getXS() {
        return mXS;
    }

    public double getXXS() {
        return mXXS;
    }

    public long getIdPhoto() {
        return mIdPhoto;
    }

    public int getIdUrl() {
        return mIdUrl;
    }
}
