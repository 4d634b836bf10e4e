/*
 * Orders strings by the size parsed from them with FormatFinish.Utils.parseByFormat, using the
 * same split at the first x and single-zero padding as the other size comparators; text outside
 * the parsed size is never compared.
 */
package com.dormelin.photoapp.util.comparators;

import com.dormelin.photoapp.data.model.FormatFinish;

import java.util.Comparator;

public class PhotoSizeStringAlphabeticalComparator implements Comparator<String> {

    @Override
    public int compare(String s1, String s2) {
        String size1 = FormatFinish.Utils.parseByFormat(s1);
        String size2 = FormatFinish.Utils.parseByFormat(s2);

        int s1XIndex = size1.indexOf('x');
        int s2XIndex = size2.indexOf('x');
        String s1Half = size1.substring(0, s1XIndex + 1);
        String s2Half = size2.substring(0, s2XIndex + 1);

        if (s1Half.length() > s2Half.length()) {
            s2Half = "0" + s2Half;
        } else if (s2Half.length() > s1Half.length()) {
            s1Half = "0" + s1Half;
        }

        int result = s1Half.compareToIgnoreCase(s2Half);
        if (result == 0) {
            s1Half = size1.substring(s1XIndex + 1);
            s2Half = size2.substring(s2XIndex + 1);

            if (s1Half.length() > s2Half.length()) {
                s2Half = "0" + s2Half;
            } else if (s2Half.length() > s1Half.length()) {
                s1Half = "0" + s1Half;
            }
            result = s1Half.compareToIgnoreCase(s2Half);
            if (result == 0) {
                // Separates sizes that pad to the same halves but are written differently, e.g.
                // 9x13 and 09x13; strings whose parsed sizes are equal ignoring case return 0.
                result = size1.compareToIgnoreCase(size2);
            }
        }

        return result;
    }
}
