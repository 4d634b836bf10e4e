/*
 * Carries the values describing a new project as public strings, with no checks, defaults or
 * behaviour of its own.
 */
package com.dormelin.photoapp.data.soapWS;

/** A new project. */
public class createProjectFolderArgs {
    public String pathUser;
    public String codCliente;
    public String nomeAlbum;
    public String categoriaAlbum;
    public String idCliente;
    public String idSession;
    public String version;
    public String productReference;
    public String coveReference;
    public String extraStatus;
    public String idCategory;
}
