package com.dormelin.photoapp.util;

import android.util.Patterns;

public class VerificationUtils {
	public static boolean verifyEmail(String editable) {
		if (editable == null) {
			return false;
		}
		// Null, or five characters or fewer, is rejected before the pattern check.
		return (editable.length() > 5 && Patterns.EMAIL_ADDRESS.matcher(
				editable).matches());
	}

	/**
	 * Any non-empty string is accepted.
	 */
	public static boolean verifyPassword(String editable) {
		return editable != null && editable.length() > 0;
	}
}
