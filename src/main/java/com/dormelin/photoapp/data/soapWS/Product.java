package com.dormelin.photoapp.data.soapWS;

/** A product of the shop; width and heigth in cm. */
public class Product {
    public String reference, ref_category, description, extraCode1, extraCode2;
    public int revision, print_partner;
    public double width, heigth, resolution_dpi;
    public VectorCover covers = new VectorCover();
}
