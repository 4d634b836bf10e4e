package com.dormelin.photoapp.data.soapWS;

/** A store, by id. */
public class StoreVO {
    public int shop_id;
}
