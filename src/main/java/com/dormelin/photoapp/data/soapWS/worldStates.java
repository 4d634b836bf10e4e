package com.dormelin.photoapp.data.soapWS;

/** A state of a country; idState is numeric text. */
public class worldStates {
    public String state_name;
    public String idState;
}
