package com.dormelin.photoapp.data.soapWS;

/** A new project. */
public class createProjectFolderArgs {
    public String pathUser, codCliente, nomeAlbum, categoriaAlbum, idCliente, idSession, version, productReference, coveReference, extraStatus, idCategory;
}
