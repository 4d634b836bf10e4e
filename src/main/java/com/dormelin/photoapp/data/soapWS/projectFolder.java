package com.dormelin.photoapp.data.soapWS;

/** A created project: its code (folderAlbum) and id. */
public class projectFolder {
    public String folderAlbum;
    public String idProject;
}
