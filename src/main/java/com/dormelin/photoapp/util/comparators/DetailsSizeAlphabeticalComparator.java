/*
 * Orders Detail items by the size in productReference, split at the first x: first the part up to
 * and including x, then the rest, then the whole reference ignoring case.
 */
package com.dormelin.photoapp.util.comparators;

import com.dormelin.photoapp.data.soapWS.Detail;

import java.util.Comparator;

public class DetailsSizeAlphabeticalComparator implements Comparator<Detail> {

	@Override
	public int compare(Detail s1, Detail s2) {
		int s1XIndex = s1.productReference.indexOf('x');
		int s2XIndex = s2.productReference.indexOf('x');
		String s1Half = s1.productReference.substring(0, s1XIndex + 1);
		String s2Half = s2.productReference.substring(0, s2XIndex + 1);

		// The shorter half gets a single leading zero so numbers of different length line up, e.g.
		// 9x and 10x become 09x and 10x, putting 9 first; with no x the first half is empty.
		if (s1Half.length() > s2Half.length()) {
			s2Half = "0" + s2Half;
		} else if (s2Half.length() > s1Half.length()) {
			s1Half = "0" + s1Half;
		}

		int result = s1Half.compareToIgnoreCase(s2Half);
		if (result == 0) {
			s1Half = s1.productReference.substring(s1XIndex + 1);
			s2Half = s2.productReference.substring(s2XIndex + 1);

			if (s1Half.length() > s2Half.length()) {
				s2Half = "0" + s2Half;
			} else if (s2Half.length() > s1Half.length()) {
				s1Half = "0" + s1Half;
			}
			result = s1Half.compareToIgnoreCase(s2Half);
			if (result == 0) {
				result = s1.productReference
						.compareToIgnoreCase(s2.productReference);
			}
		}

		return result;
	}
}
