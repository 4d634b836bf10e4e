package com.dormelin.photoapp.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The device's language and country, for customers whose profile has none.
 */
public class LanguageLocale {

    /**
     * @return the device's language code, e.g. "pt"
     */
    public static String getLangDefaultCode() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * @return the device's country as an upper-case ISO 3166 code: the SIM's, else the network's,
     *         else the locale's
     */
    public static String getCountryISOCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm == null ? null : tm.getSimCountryIso();
        if (TextUtils.isEmpty(iso) && tm != null) {
            iso = tm.getNetworkCountryIso();
        }
        if (TextUtils.isEmpty(iso)) {
            iso = Locale.getDefault().getCountry();
        }
        return iso.toUpperCase(Locale.US);
    }

    /**
     * @return the country's name in the device's language, "" when the code is empty or unknown
     */
    public static String getCountryDisplayName(String iso) {
        return TextUtils.isEmpty(iso) ? "" : new Locale("", iso).getDisplayCountry();
    }
}
