package com.dormelin.photoapp.data.soapWS;

/** A frame of a product line. */
public class FrameVO {
    public String reference;
}
