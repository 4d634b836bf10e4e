package com.dormelin.photoapp.data.soapWS;

/** Where the customer's photos are stored and served from. */
public class photoDomain {
    public String status;
    public String url;
    public String storagePath;
    public String idUrl;
}
