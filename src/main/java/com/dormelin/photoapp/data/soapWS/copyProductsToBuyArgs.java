package com.dormelin.photoapp.data.soapWS;

/** A project to copy into an order. */
public class copyProductsToBuyArgs {
    public String refCategory;
    public String pathCliente;
    public String codCliente;
    public String codProduct;
    public String category;
}
