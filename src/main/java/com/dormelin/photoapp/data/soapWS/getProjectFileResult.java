package com.dormelin.photoapp.data.soapWS;

/** Answer of a published-file lookup: its upload output XML, or "PHOTO NOT EXIST". */
public class getProjectFileResult {
    public String result;
}
