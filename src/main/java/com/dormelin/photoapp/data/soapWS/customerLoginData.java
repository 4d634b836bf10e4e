package com.dormelin.photoapp.data.soapWS;

/** Answer of the login call: status "OK" when e-mail and password match. */
public class customerLoginData {
    public String status;
    public String customerID;
    public String customerCode;
    public String customerEmail;
}
