/*
 * A customer profile filled by adb.read from a web-service answer. Each public non-static field
 * takes the child element of the same name, so renaming a field stops it from being filled.
 */
package com.dormelin.photoapp.data.soapWS;

/** A customer's profile. */
public class CustomersVO {
    public String email;
    public String pathCliente;
    public String codCliente;
    public String idSession;
    public String language;
    public String urlCliente;
    public String number;
    public String bairro;
    public String name;
    public String lastname;
    public String address;
    public String address2;
    public String complement;
    public String city;
    public String country;
    public String state_name;
    public String province_name;
    public String cod_postal;
    public String phone_number;
    public String cellphone;
    public String nif;
    public int deleted;
    public int idState;
    public int idProvince;
    public int idSubProvince;
    /**
     * A nested VO, read recursively from its own child elements.
     */
    public CurrencyVO currency;
}
