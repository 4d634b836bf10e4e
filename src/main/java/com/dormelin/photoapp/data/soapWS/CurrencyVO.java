package com.dormelin.photoapp.data.soapWS;

/** A currency and how its amounts are written. */
public class CurrencyVO {
    public String id_currency;
    public String currency_info;
    public String position;
    public String thousandsSeparatorTo;
    public String decimalSeparatorTo;
    public String precision;
    public int useThousandsSeparator;
}
