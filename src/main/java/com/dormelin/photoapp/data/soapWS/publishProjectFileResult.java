package com.dormelin.photoapp.data.soapWS;

/** Answer of a publish: the file's upload output XML. */
public class publishProjectFileResult {
    public String result;
}
