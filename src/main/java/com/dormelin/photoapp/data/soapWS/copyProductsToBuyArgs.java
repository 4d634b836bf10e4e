package com.dormelin.photoapp.data.soapWS;

/** A project to copy into an order. */
public class copyProductsToBuyArgs {
    public String refCategory, pathCliente, codCliente, codProduct, category;
}
