package com.dormelin.photoapp.data.soapWS;

/** A product category with its products. */
public class CategoryProduct {
    public int IdCategory;
    public VectorDetail Details = new VectorDetail();
}
