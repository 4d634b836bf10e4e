package com.dormelin.photoapp.data.soapWS;

/** A currency and how its amounts are written. */
public class CurrencyVO {
    public String id_currency, currency_info, position, thousandsSeparatorTo, decimalSeparatorTo, precision;
    public int useThousandsSeparator;
}
