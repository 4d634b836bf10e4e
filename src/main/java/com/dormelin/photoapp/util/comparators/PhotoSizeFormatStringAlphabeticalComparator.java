/*
 * Orders format strings by the size that FormatFinish.Utils.parseByFormat extracts, comparing the
 * halves before and after the first x, then by the finish from parseByFinish ignoring case, then
 * by the raw strings. Each shorter half gets a single leading zero, so 9x and 10x compare as 09x
 * and 10x.
 */
package com.dormelin.photoapp.util.comparators;

import com.dormelin.photoapp.data.model.FormatFinish;

import java.util.Comparator;

public class PhotoSizeFormatStringAlphabeticalComparator implements Comparator<String>{

	@Override
	public int compare(String s1, String s2) {
		String size1 = FormatFinish.Utils.parseByFormat(s1);
		String size2 = FormatFinish.Utils.parseByFormat(s2);
        
		int s1XIndex = size1.indexOf('x');
        int s2XIndex = size2.indexOf('x');
        String s1Half = size1.substring(0, s1XIndex + 1);
        String s2Half = size2.substring(0, s2XIndex + 1);
        
        if(s1Half.length() > s2Half.length()){
            s2Half = "0" + s2Half;
        }
        else if(s2Half.length() > s1Half.length()){
            s1Half = "0" + s1Half;
        }

        int result = s1Half.compareToIgnoreCase(s2Half);
        if(result == 0){
            s1Half = size1.substring(s1XIndex + 1);
            s2Half = size2.substring(s2XIndex + 1);
            
            if(s1Half.length() > s2Half.length()){
                s2Half = "0" + s2Half;
            }
            else if(s2Half.length() > s1Half.length()){
                s1Half = "0" + s1Half;
            }
            result = s1Half.compareToIgnoreCase(s2Half);
            if(result == 0){
            	// The finish only breaks ties between equal sizes; the raw strings decide last, so
            	// only strings equal ignoring case return 0.
            	String finish1 = FormatFinish.Utils.parseByFinish(s1);
                String finish2 = FormatFinish.Utils.parseByFinish(s2);
                result = finish1.compareToIgnoreCase(finish2);
                if(result == 0){
                    result = s1.compareToIgnoreCase(s2);
                }
            }
        }

        return result;
	}

}
