package com.dormelin.photoapp.data.soapWS;

/** A product of the shop; width and heigth in cm. */
public class Product {
    public String reference;
    public String ref_category;
    public String description;
    public String extraCode1;
    public String extraCode2;
    public int revision;
    public int print_partner;
    public double width;
    public double heigth;
    public double resolution_dpi;
    public VectorCover covers = new VectorCover();
}
