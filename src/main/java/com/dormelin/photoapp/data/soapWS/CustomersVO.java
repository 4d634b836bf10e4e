package com.dormelin.photoapp.data.soapWS;

/** A customer's profile. */
public class CustomersVO {
    public String email, pathCliente, codCliente, idSession, language, urlCliente, number, bairro, name, lastname, address, address2, complement, city, country, state_name, province_name, cod_postal, phone_number, cellphone, nif;
    public int deleted, idState, idProvince, idSubProvince;
    public CurrencyVO currency;
}
